/*
 * Shows a dimmed full-screen dialog with a promotion banner, a prompt and buttons for more games,
 * cancel and exit, scaled to fit the screen while keeping fixed design proportions. onCreate
 * copies the banner, the default image, the more-games item and the listener out of the static
 * exitPopup, computes the popup size from design units, then builds the views in createUI. Banner
 * and more-games clicks go through goLink, which either opens a general games web page or hands
 * the item's link to LinkUtils. Cancel, back or any other finish reports onPopupDismissed from
 * onDestroy, while the exit button sets a flag that suppresses that callback and calls
 * exitApplication instead.
 */
package com.galtevel.ingamesp.exitpopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.banner.network.PromotionItem;
import com.galtevel.ingamesp.util.LinkUtils;

public class ExitPopupActivity extends Activity {
	
	/**
	 * Must hold the popup's data before this activity is created; onCreate copies its fields once,
	 * so later changes to it do not reach a popup already built.
	 */
	public static ExitPopup exitPopup;

	// Variables For Popup Layout Size
	final int ButtonHeight = 80;
	final int LinePixel = 2;

	/**
	 * Design heights of the portrait rows in order: banner, divider line, prompt text, more-games
	 * button, gap below it, cancel/exit row, bottom margin; they add up to 990 units.
	 */
	final int[] COLUMN_HEIGHT_PORTRAIT = { 720, LinePixel, 78, ButtonHeight,
			10, ButtonHeight, 20 };
	/**
	 * Landscape rows are banner, divider, prompt, button row and its bottom margin, adding up to
	 * 612 units; here the more-games button sits inside the button row.
	 */
	final int[] COLUMN_HEIGHT_LANDSCAPE = { 432, LinePixel, 78, ButtonHeight,
			20 };
	
	/**
	 * Design width and total height; sum runs during field initialisation, so the column arrays
	 * must stay declared above these fields or it would read null.
	 */
	final float[] POPUP_SIZE_PORTRAIT = {
		624, sum(COLUMN_HEIGHT_PORTRAIT)	
	};
	final float[] POPUP_SIZE_LANDSCAPE = {
		986, sum(COLUMN_HEIGHT_LANDSCAPE)
	};
	
	/**
	 * Width over height: 986 / 612 ≈ 1.611 for landscape and 624 / 990 ≈ 0.630 for portrait,
	 * compared with the screen ratio in onCreate.
	 */
	float POPUP_RATIO_LANDSCAPE = POPUP_SIZE_LANDSCAPE[0] / POPUP_SIZE_LANDSCAPE[1];
	float POPUP_RATIO_PORTRAIT = POPUP_SIZE_PORTRAIT[0] / POPUP_SIZE_PORTRAIT[1];
	
	/**
	 * Fraction of the limiting screen side left free, so the popup covers 88% of it.
	 */
	final float POPUP_MARGIN = 0.12f;
	
	/**
	 * Design text size; onCreate divides it by density and createUI multiplies by heightRatio, so
	 * at density 3 and heightRatio 1 it becomes 13.33 sp, about 40 pixels.
	 */
	float textFontSize = 40f;

	LinearLayout mEdgeLayout;
	LinearLayout mMainLayout;

	Button mExitBtn;
	Button mCancelBtn;
	Button mMoreGameBtn;
	ImageView mBannerImageView;
	View mLineView;
	Bitmap mBannerBitmap;
	Bitmap mDefaultBitmap;
	TextView mExitTextView;

	LinearLayout mCloseTextLayout;
	LinearLayout mBtnLayout;

	// Color 정의
	final int BlueColor = 0xFF002361;
	final int BlueColor2 = 0xFF02225D;
	final int GrayColor = 0x7E00235F;
	final int GrayColor2 = 0x7E002047;
	final int WhiteColor = 0xFFF3F4F8;
	final int DarkColor = 0x9F000000;

	ExitPopupListener mListener;

	// display, popup size
	float[] mDisplaySize = new float[2];
	float[] mPopupSize = new float[2];
	float mDisplayRatio;
	
	PromotionItem mBannerItem;
	PromotionItem mMoreGameItem;

	/**
	 * Set only by the exit button, so onDestroy can tell an exit from a plain dismissal.
	 */
	boolean isApplicationExit = false;

	ProgressDialog mSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// restored after the process died: the popup it showed is gone
		if (exitPopup == null) {
			finish();
			return;
		}

		// init variable
		if(exitPopup.mBannerBitmap != null && exitPopup.mBannerItem != null) {
			mBannerBitmap = exitPopup.mBannerBitmap;
			mBannerItem = exitPopup.mBannerItem;
		} else {
			mBannerBitmap = null;
			mBannerItem = null;
		}
		
		mDefaultBitmap = exitPopup.mDefaultBitmap;
		mMoreGameItem = exitPopup.mMoreGameItem;
		mListener = exitPopup.mListener;

		getWindow().setBackgroundDrawable(new ColorDrawable(DarkColor));
		// requestWindowFeature must run before setContentView, so it comes before the layout is
		// built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics displayMertrics = getResources().getDisplayMetrics();

		float scale = displayMertrics.density;
		int orientation = getResources().getConfiguration().orientation;

		mDisplaySize[0] = displayMertrics.widthPixels;
		mDisplaySize[1] = displayMertrics.heightPixels;
		mDisplayRatio = mDisplaySize[0] / mDisplaySize[1];

		textFontSize = textFontSize / scale;

		boolean screenLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;

		// When the screen is relatively wider than the popup, height is the limit, otherwise
		// width; e.g. landscape 1920x1080 has ratio 1.778 ≥ 1.611, so height = 1080 × 0.88 = 950.4
		// and width = 950.4 × 986 / 612 = 1531.2.
		if (screenLandscape) {
			if (mDisplayRatio >= POPUP_RATIO_LANDSCAPE) {
				mPopupSize[1] = mDisplaySize[1] * (1 - POPUP_MARGIN);
				mPopupSize[0] = mPopupSize[1] * POPUP_SIZE_LANDSCAPE[0]
						/ POPUP_SIZE_LANDSCAPE[1];
			} else {
				mPopupSize[0] = mDisplaySize[0] * (1 - POPUP_MARGIN);
				mPopupSize[1] = mPopupSize[0] * POPUP_SIZE_LANDSCAPE[1]
						/ POPUP_SIZE_LANDSCAPE[0];
			}
		} else {
			// E.g. portrait 1080x1920 has ratio 0.5625 < 0.630, so width = 1080 × 0.88 = 950.4 and
			// height = 950.4 × 990 / 624 ≈ 1507.8.
			if (mDisplayRatio >= POPUP_RATIO_PORTRAIT) {
				mPopupSize[1] = mDisplaySize[1] * (1 - POPUP_MARGIN);
				mPopupSize[0] = mPopupSize[1] * POPUP_SIZE_PORTRAIT[0]
						/ POPUP_SIZE_PORTRAIT[1];
			} else {
				mPopupSize[0] = mDisplaySize[0] * (1 - POPUP_MARGIN);
				mPopupSize[1] = mPopupSize[0] * POPUP_SIZE_PORTRAIT[1]
						/ POPUP_SIZE_PORTRAIT[0];
			}
		}

		mEdgeLayout = new LinearLayout(this);
		mEdgeLayout.setBackgroundColor(BlueColor);

		// Screen pixels per design unit; padding the blue edge layout by two units leaves a blue
		// border around the white main layout.
		float heightRatio = screenLandscape ? mPopupSize[1]
				/ POPUP_SIZE_LANDSCAPE[1] : mPopupSize[1]
				/ POPUP_SIZE_PORTRAIT[1];
		mEdgeLayout.setPadding((int) (LinePixel * heightRatio),
				(int) (LinePixel * heightRatio),
				(int) (LinePixel * heightRatio),
				(int) (LinePixel * heightRatio));

		mMainLayout = new LinearLayout(this);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout.setBackgroundColor(WhiteColor);

		mEdgeLayout.addView(mMainLayout);

		// createUI reads mPopupSize and appends to mMainLayout, so it must run after both are set,
		// and only once.
		createUI(screenLandscape);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.addView(mEdgeLayout);

		setContentView(mainLayout);

		// The impression is logged only when a real banner is shown, matching the condition
		// createUI uses for the image.
		if (mBannerItem != null && mBannerBitmap != null) {
			LogSender.send(this, LogSender.ServiceType.EXIT_POPUP, mBannerItem.PID, LogSender.EventType.IMP);
		}
	}

	public void createUI(boolean landscape) {
		// Because onCreate keeps the design aspect ratio, heightRatio and widthRatio come out
		// equal apart from float rounding, about 1.523 in the portrait example.
		float heightRatio = landscape ? mPopupSize[1]
				/ POPUP_SIZE_LANDSCAPE[1] : mPopupSize[1]
				/ POPUP_SIZE_PORTRAIT[1];
		float widthRatio = landscape ? mPopupSize[0] / POPUP_SIZE_LANDSCAPE[0]
				: mPopupSize[0] / POPUP_SIZE_PORTRAIT[0];
		
		CLog.d(ExitPopupConstants.Tag, "HeightRatio="+heightRatio +"widthRatio="+widthRatio);
		
		mBannerImageView = new ImageView(this);
		mBannerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (mBannerItem != null && mBannerBitmap != null) {
			mBannerImageView.setImageBitmap(mBannerBitmap);
		} else {
			mBannerImageView.setImageBitmap(mDefaultBitmap);
		}

		mLineView = new View(this);
		mLineView.setBackgroundColor(BlueColor);
		mLineView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (LinePixel * heightRatio)));

		mExitTextView = new TextView(this);
		mExitTextView.setTextColor(0xF0032564);
		mExitTextView.setText(Text.values[56]);
		mExitTextView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mExitTextView.setTextSize(textFontSize * heightRatio);
		mExitTextView.setTypeface(null, Typeface.BOLD);

		mCloseTextLayout = new LinearLayout(this);
		mCloseTextLayout.setGravity(Gravity.CENTER);
		mCloseTextLayout.addView(mExitTextView);

		mMoreGameBtn = createButton(Text.values[57],
				textFontSize * heightRatio, WhiteColor, BlueColor, BlueColor2,
				5 * heightRatio);
		mCancelBtn = createButton(Text.values[53],
				textFontSize * heightRatio, WhiteColor, GrayColor, GrayColor2,
				5 * heightRatio);
		mExitBtn = createButton(Text.values[58], textFontSize
				* heightRatio, WhiteColor, GrayColor, GrayColor2, 5
				* heightRatio);

		// Landscape puts every button in one row with design widths 464 and 228 scaled by
		// widthRatio; cancel gets a 20-unit left margin only when there is no more-games button,
		// so the row still starts with an outer margin.
		if (landscape) {
			mBannerImageView
					.setLayoutParams(new ViewGroup.LayoutParams(
							(int) (mPopupSize[0] + 0.5f),
							(int) (COLUMN_HEIGHT_LANDSCAPE[0] * heightRatio + 0.5f)));
			mCloseTextLayout
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) (COLUMN_HEIGHT_LANDSCAPE[2] * heightRatio)));

			mBtnLayout = new LinearLayout(this);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (COLUMN_HEIGHT_LANDSCAPE[3] * heightRatio));
			param.bottomMargin = (int) (COLUMN_HEIGHT_LANDSCAPE[4] * heightRatio);
					
			mBtnLayout
			.setLayoutParams(param);
			mBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			if (mMoreGameBtn != null) {
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						(int) (464 * widthRatio),
						LinearLayout.LayoutParams.MATCH_PARENT);
				param1.leftMargin = (int)(20*widthRatio);
				param1.rightMargin = (int)(20*widthRatio);
				mMoreGameBtn.setLayoutParams(param1);
			}

			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
					(int) (228 * widthRatio),
					LinearLayout.LayoutParams.MATCH_PARENT);
			
			// 더보기 버튼이 없을 때는 왼쪽 마진을 설정함.
			if (mMoreGameBtn == null) {
				param1.leftMargin = (int)(20*widthRatio);
			}
			param1.rightMargin = (int)(10*widthRatio);
			mCancelBtn.setLayoutParams(param1);

			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
					(int) (228 * widthRatio),
					LinearLayout.LayoutParams.MATCH_PARENT);
			param2.rightMargin = (int)(20*widthRatio);
			mExitBtn.setLayoutParams(param2);

			if (mMoreGameBtn != null) {
				mBtnLayout.addView(mMoreGameBtn);
			}
			mBtnLayout.addView(mCancelBtn);
			mBtnLayout.addView(mExitBtn);

		} else {
			// mPopupSize[1] × 720 / 990 equals 720 × heightRatio, the banner's design height
			// scaled.
			mBannerImageView
					.setLayoutParams(new ViewGroup.LayoutParams(
							(int) (mPopupSize[0]),
							(int) (mPopupSize[1] * COLUMN_HEIGHT_PORTRAIT[0] / POPUP_SIZE_PORTRAIT[1])));
			mCloseTextLayout
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) (COLUMN_HEIGHT_PORTRAIT[2] * heightRatio)));

			// In portrait the more-games button is its own full-width row with 22-unit side
			// margins and a 10-unit gap below.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (COLUMN_HEIGHT_PORTRAIT[3] * heightRatio));
			param.leftMargin = (int)(22 * widthRatio);
			param.rightMargin = (int)(22 * widthRatio);
			param.bottomMargin = (int) (COLUMN_HEIGHT_PORTRAIT[4] * heightRatio);
			mMoreGameBtn.setLayoutParams(param);

			mBtnLayout = new LinearLayout(this);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (COLUMN_HEIGHT_PORTRAIT[5] * heightRatio));
			param1.bottomMargin = (int) (COLUMN_HEIGHT_PORTRAIT[6] * heightRatio);;
			mBtnLayout
					.setLayoutParams(param1);
			mBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			// Weight 1 on both buttons splits the row's remaining width equally after the margins.
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param2.leftMargin = (int)(22 * widthRatio);
			param2.rightMargin = (int)(10 * widthRatio);
			param2.weight = 1;
			mCancelBtn.setLayoutParams(param2);
			
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param3.rightMargin = (int)(22 * widthRatio);
			param3.weight = 1;
			mExitBtn.setLayoutParams(param3);
			
			
			mBtnLayout.addView(mCancelBtn);
			mBtnLayout.addView(mExitBtn);

		}

		mMainLayout.addView(mBannerImageView);
		mMainLayout.addView(mLineView);
		mMainLayout.addView(mCloseTextLayout);

		// In portrait the more-games button goes between prompt and button row; in landscape it
		// was already added to mBtnLayout.
		if (!landscape && mMoreGameBtn != null) {
			mMainLayout.addView(mMoreGameBtn);
		}

		mMainLayout.addView(mBtnLayout);

		// add listener

		mBannerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a real banner a click calls goLink with null, which opens the general
				// games page.
				if (mBannerItem != null && mBannerBitmap != null) {
					goLink(ExitPopupActivity.this, mBannerItem);

					// Send Log when click banner
					LogSender.send(ExitPopupActivity.this, LogSender.ServiceType.EXIT_POPUP,
							mBannerItem.PID, LogSender.EventType.CLICK);
				} else {
					goLink(ExitPopupActivity.this, null); // 배너 클릭시 더보기로 넘어가도록.
				}

			}
		});

		if (mMoreGameBtn != null) {
			mMoreGameBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					goLink(ExitPopupActivity.this, mMoreGameItem);
				}
			});
		}

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mExitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The flag is set before finish because onDestroy, which runs afterwards, checks
				// it to skip onPopupDismissed.
				isApplicationExit = true;
				finish();

				if (mListener != null) {
					mListener.exitApplication();
				}
			}
		});
	}

	/**
	 * Builds a bold button whose background is a top-to-bottom two-color gradient with rounded
	 * corners; padding is cleared so the label can use the full button height.
	 */
	private Button createButton(String text, float textSize, int textColor,
			int bgStartColor, int bgEndColor, float cornerRadius) {
		Button btn = new Button(this);
		btn.setPadding(0, 0, 0, 0);

		GradientDrawable roundDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bgStartColor, bgEndColor });
		roundDrawable.setCornerRadius(cornerRadius);
		btn.setBackgroundDrawable(roundDrawable);
		btn.setTextColor(textColor);
		btn.setText(text);
		btn.setTextSize(textSize);
		btn.setTypeface(null, Typeface.BOLD);

		return btn;
	}

	/**
	 * A null item opens the games page; an item with a non-empty USER_KEY always follows its own
	 * link; otherwise promotion, coupon, personal web view and offer wall types open the games
	 * page, the other listed types follow their own link, and any unlisted type keeps the games
	 * page default.
	 */
	private void goLink(Context context, PromotionItem item) {

		boolean gameLink = true;

		if (item != null) {
			if (CoreConstants.USER_KEY != null
					&& CoreConstants.USER_KEY.length() > 0) {
				// User Check
				gameLink = false;
			} else {
				switch (item.LT) {
				case LinkUtils.LINKTYPE_PROMOTION:
				case LinkUtils.LINKTYPE_COUPON_WEBVIEW:
				case LinkUtils.LINKTYPE_PERSONAL_WEBVIEW:
				case LinkUtils.LINKTYPE_OFFER_WALL:
					gameLink = true;
					break;

				case LinkUtils.LINKTYPE_INGAME:
				case LinkUtils.LINKTYPE_EMPTY_URL:
				case LinkUtils.LINKTYPE_NOTICE_WEBVIEW:
				case LinkUtils.LINKTYPE_WEBPAGE_WEBVIEW:
				case LinkUtils.LINKTYPE_URL:
				case LinkUtils.LINKTYPE_MARKET:
					gameLink = false;
				}
			}
		}

		if (gameLink) {
			// The base address ends in the language code; MARKET_ID values 2, 3, 4 and 7 replace
			// it with fixed addresses, and any other value keeps it.
			String url = "http://m.game.mobile.example/" + Text.getLanguage();

			CLog.d("", "GameLink");
			int MarketID = CoreConstants.MARKET_ID;

			switch (MarketID) {
			case 2:
			case 3:
			case 4:
				url = "http://m.tstore.co.kr/mobilepoc/search/integrateSearch.omp?integrateQuery=example";
				break;
			case 7:
				url = "http://m.nstore.naver.com/appstore/web/subHome.nhn?developerEnglishId=exampledev";
				break;
			}

			LinkUtils.getInstance().startWebActivity(this, url);
		} else {
			CLog.d("", "Link");

			// Hands the item's link type, PL and PID to LinkUtils along with the user, platform,
			// market and publish identifiers from CoreConstants.
			LinkUtils.getInstance().goLink(context, item.LT, item.PL, item.PID,
					CoreConstants.USER_KEY, CoreConstants.PLATFORM_ID,
					CoreConstants.MARKET_ID, CoreConstants.PUBLISH_ID,
					CoreConstants.USER_ID);

		}

	}
	
	/**
	 * Adds the ints into a float; an empty array gives 0.
	 */
	private float sum( int[] array) {
		float s = 0f;
		for( int i = 0 ; i < array.length ; i++) {
			s += array[i];
		}
		
		return s;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Runs on every destruction not flagged as an exit, such as cancel or back.
		if (!isApplicationExit && mListener != null) {
			mListener.onPopupDismissed();
		}
	}
}
