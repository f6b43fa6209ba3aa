/*
 * Fetches the floating menu list, downloads each button image off the UI thread, then builds an
 * icon with a collapsible button row inside the game's main layout. initialize must come first,
 * since it stores the activity, layout, start position and listener that requestInfo, build and
 * the drag handler read. Dragging the icon moves the menu, and crossing the layout's middle
 * rebuilds the row on the other side. show and hide only toggle visibility, and the chosen state
 * is remembered so that a menu built later starts in it.
 */
package com.galtevel.ingamesp.floating;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.floating.network.FloatingResultData;
import com.galtevel.ingamesp.floating.network.HttpHelper;
import com.galtevel.ingamesp.floating.network.HttpHelperListener;
import com.galtevel.ingamesp.floating.network.ResultData;
import com.galtevel.ingamesp.util.CommonUtils;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * The floating menu: an icon on the game's layout (its centre at position % of the width,
 * its top at yMarginPercentage % of the height) that opens and closes a row of buttons.
 */
public class GaltevelFloating {
	private static final String TAG = "GaltevelFloating";

	private static GaltevelFloating mInstance = null;
	static GaltevelInGameSP mGaltevelInGameSP;

	private Activity mActivity;
	private RelativeLayout mMainLayout;
	private int mPosition;
	private int mYMarginPercentage;
	private FloatingListener mListener;

	private FloatingResultData.Data[] mDatas;
	private LinearLayout mMenuLayout;
	private FloatingIcon mFloatingIcon;
	private LinearLayout mButtonLayout;
	/**
	 * Side the icon sits on; place compares against it to rebuild the button row only when the
	 * side changes.
	 */
	private boolean mIsLeft = true;
	/**
	 * Wanted visibility, kept even before the menu exists so build can apply it.
	 */
	private boolean mIsShow = false;

	public static synchronized GaltevelFloating getInstance() {
		if (mInstance == null) {
			mInstance = new GaltevelFloating();
		}
		return mInstance;
	}

	public void initialize(GaltevelInGameSP igs, int position, int yMarginPercentage, FloatingListener listener) {
		mGaltevelInGameSP = igs;
		mActivity = igs.getActivity();
		mMainLayout = igs.getMainLayout();
		mPosition = position;
		mYMarginPercentage = yMarginPercentage;
		mListener = listener;
		// Each initialize starts hidden until show is called.
		mIsShow = false;
	}

	public void requestInfo(int platformId, int marketId, int userType) {
		HttpHelper.getInstance().requestFloatingList(mActivity, platformId, userType, marketId, new HttpHelperListener() {
			@Override
			public void onSuccess(ResultData data) {
				final FloatingResultData result;
				try {
					// A body that does not parse as FloatingResultData ends in fail() instead of
					// throwing out of the callback.
					result = new Gson().fromJson(data.resultBody, FloatingResultData.class);
				} catch (Exception e) {
					e.printStackTrace();
					fail();
					return;
				}
				// A non-zero Result, missing data or an empty list all count as failure, so build
				// never runs with nothing to show.
				if (result == null || result.Result != 0 || result.Data == null || result.Data.length == 0) {
					CLog.w(TAG, "no floating menu: " + data.resultBody);
					fail();
					return;
				}
				// Sorting by the data's own ordering and the blocking image downloads run on a new
				// thread; the views are then built back on the UI thread, as Android requires.
				new Thread(new Runnable() {
					public void run() {
						Arrays.sort(result.Data);
						for (FloatingResultData.Data d : result.Data) {
							d.bitmap = CommonUtils.getBitmapFromURL(d.ImageUrl);
						}
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								build(result.Data);
							}
						});
					}
				}).start();
			}

			@Override
			public void onFailure(ResultData data) {
				CLog.w(TAG, "request failed: " + data.httpStatus);
				fail();
			}
		});
	}

	private void fail() {
		if (mListener != null) {
			mListener.onFailure();
		}
	}

	private void build(FloatingResultData.Data[] datas) {
		// Any earlier menu is removed first, so repeated requestInfo calls do not stack menus.
		removeMenu();
		mDatas = datas;
		// Each button's alarm flag comes from AlarmPreference.isDiff on its code and sequence,
		// after readSequences has run.
		AlarmPreference.readSequences(mActivity);
		for (FloatingResultData.Data d : datas) {
			d.setAlram(AlarmPreference.isDiff(d.ButtonCode, d.Sequence));
		}

		mFloatingIcon = new FloatingIcon(mActivity);
		mFloatingIcon.setImageResource(getId("galtevel_floating_icon", "drawable"));
		mFloatingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap toggles the row; a drag does not, because the touch listener consumes
				// ACTION_UP after a drag.
				mButtonLayout.setVisibility(mButtonLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		mFloatingIcon.setOnTouchListener(mDragListener);
		mButtonLayout = new LinearLayout(mActivity);
		mButtonLayout.setVisibility(View.GONE);
		mMenuLayout = new LinearLayout(mActivity);
		mMainLayout.addView(mMenuLayout);

		// Before the first layout pass the layout reports 0, so the display's pixel size is used;
		// e.g. 1280 by 720 with position 10 and margin 20 puts the icon's centre at x 128 and its
		// top at 144.
		int height = mMainLayout.getHeight() > 0 ? mMainLayout.getHeight() : mActivity.getResources().getDisplayMetrics().heightPixels;
		place(getWidth() * mPosition / 100, height * mYMarginPercentage / 100, true);
		// Applies any show or hide requested before the menu existed.
		mFloatingIcon.setVisibility(mIsShow ? View.VISIBLE : View.GONE);

		if (mListener != null) {
			mListener.onSucess();
		}
	}

	/** Puts the icon's centre at x, its top at top; the buttons open towards the screen's middle. */
	private void place(int x, int top, boolean arrange) {
		int width = getWidth();
		int half = mFloatingIcon.getLayoutParams().width / 2;
		// The side comes from the icon centre against the layout's middle, and the margin is
		// measured from that side and clamped at 0; e.g. width 1280, x 1200 and half 50 align
		// right with rightMargin 30, while x 30 on the left gives leftMargin 0.
		boolean isLeft = x < width / 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(isLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		if (isLeft) {
			params.leftMargin = Math.max(0, x - half);
		} else {
			params.rightMargin = Math.max(0, width - x - half);
		}
		params.topMargin = Math.max(0, top);
		mMenuLayout.setLayoutParams(params);

		// The row is rebuilt only on the first placement or a side change, so a drag that stays on
		// one side just moves the menu; the icon is added first on the left and last on the right.
		if (arrange || isLeft != mIsLeft) {
			mIsLeft = isLeft;
			// Density over 2 is the scale relative to xhdpi, whose density is 2; e.g. density 3
			// gives 1.5.
			float xhdpiRatio = mActivity.getResources().getDisplayMetrics().density / 2f;
			mButtonLayout.removeAllViews();
			for (FloatingResultData.Data d : mDatas) {
				mButtonLayout.addView(new ButtonItem(mActivity, d, mIsLeft, xhdpiRatio));
			}
			mMenuLayout.removeAllViews();
			mMenuLayout.addView(mIsLeft ? mFloatingIcon : mButtonLayout);
			mMenuLayout.addView(mIsLeft ? mButtonLayout : mFloatingIcon);
			// Rebuilt buttons need the badge drawn again on the icon's current side.
			setAlarmImage();
		}
	}

	private int getWidth() {
		return mMainLayout.getWidth() > 0 ? mMainLayout.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
	}

	private View.OnTouchListener mDragListener = new View.OnTouchListener() {
		// Raw screen coordinates of the press, kept between the events of one gesture.
		private float mDownX, mDownY;
		private boolean mDragged;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement of less than half the icon's width, counted as x plus y distance, still
				// counts as a tap; e.g. a 100 px icon needs 50 px before dragging starts, and from
				// then on every move places the menu and closes the row.
				if (!mDragged && Math.abs(event.getRawX() - mDownX) + Math.abs(event.getRawY() - mDownY) < v.getWidth() / 2) {
					break;
				}
				mDragged = true;
				mButtonLayout.setVisibility(View.GONE);
				int[] origin = new int[2];
				mMainLayout.getLocationOnScreen(origin);
				// Raw coordinates are made relative to the main layout, and half the icon height
				// is subtracted so the finger stays at the icon's vertical middle; arrange false
				// lets place rebuild only on a side change.
				place((int) event.getRawX() - origin[0], (int) event.getRawY() - origin[1] - v.getHeight() / 2, false);
				return true;
			case MotionEvent.ACTION_UP:
				// After a drag this returns true and consumes the up event, so no click follows; a
				// plain tap returns false and the click goes through.
				return mDragged;
			}
			return false;
		}
	};

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	private void setVisible(final boolean isShow) {
		// Stored before the null check so that a call after initialize but before build takes
		// effect when build runs; initialize resets it to false.
		mIsShow = isShow;
		if (mActivity == null) return;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mFloatingIcon != null) {
					mFloatingIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
					// Showing or hiding always collapses the button row.
					mButtonLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/** Shows the icon's badge while any button has an unread alarm. */
	public void setAlarmImage() {
		// One button with an alarm is enough for the badge; with none, the badge is removed.
		if (mFloatingIcon == null) return;
		for (FloatingResultData.Data d : mDatas) {
			if (d.getAlarm()) {
				mFloatingIcon.setAlarmImageResource(getId("galtevel_floating_alarm", "drawable"), mIsLeft);
				return;
			}
		}
		mFloatingIcon.removeAlarmImage();
	}

	public void destroy() {
		if (mActivity == null) return;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				removeMenu();
			}
		});
	}

	/**
	 * Clearing the fields makes setVisible and setAlarmImage skip their work after destroy, and a
	 * second call does nothing.
	 */
	private void removeMenu() {
		if (mMenuLayout != null) {
			mMainLayout.removeView(mMenuLayout);
			mMenuLayout = null;
			mFloatingIcon = null;
			mButtonLayout = null;
		}
	}

	private int getId(String name, String defType) {
		return mActivity.getResources().getIdentifier(name, defType, mActivity.getPackageName());
	}
}
