/*
 * Shows a push message as a popup that can appear over the lock screen, built entirely in code
 * from the intent extras fTitle, fContent, icon, isCustomLink and linkUrl. onCreate stacks three
 * parts: a title bar, a separator line, and a content area. The content area holds an icon beside
 * the message text, plus two buttons. onCreate then posts a runnable that starts a DownloadBitmap
 * for the icon URL; mHandler receives the bitmap and fills the icon view. Both buttons play a
 * short press animation and finish the activity once it ends. Before finishing, the confirm button
 * opens linkUrl when isCustomLink is set and otherwise relaunches this app's launch activity.
 */
package com.galtevel.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.Common;
import com.galtevel.core.text.Text;
import com.galtevel.core.common.DelayOnClickListener;
import com.galtevel.core.common.EndAnimationListener;
import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.banner.image.DownloadBitmap;

public class GaltevelNotiActivity extends Activity {

	/**
	 * Static, and set in onCreate before getId or the launch intent read it.
	 */
	public static String PACKAGE_NAME;
	
	private static final String COLOR_TEXT = "#5d5d5d";
	private static final String COLOR_TITLE_WHITE = "#f3f4f7";
	private static final String COLOR_WHITE = "#ffffff";
	private static final String COLOR_NAVY = "#00235f";
	
	/**
	 * Kept as a field so mHandler can set the downloaded bitmap after onCreate has returned.
	 */
	private ImageView imgContentIcon = null;
	
	private Bitmap bmIcon = null;
	
	/**
	 * Filled from the "icon" extra and read later by runnable.
	 */
	private String downloadIconUrl = "";
	private String linkUrl = "";
	/**
	 * Chooses what the confirm button opens: linkUrl when true, the app's launch intent when
	 * false.
	 */
	private boolean customLink = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before any text is built, and the button labels below are read from Text.values.
		Common.setLanguageName(this, Common.getLanguageName(this));
		
		// Must come before addContentView at the end of onCreate, since window features cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the popup appear over the keyguard, wake the screen, and dismiss the keyguard.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// Cached before getId and the launch intent need it.
		PACKAGE_NAME = getPackageName();

		String fTitle = getIntent().getStringExtra("fTitle");
		String fContent = getIntent().getStringExtra("fContent");
		String icon = getIntent().getStringExtra("icon");
		customLink = getIntent().getBooleanExtra("isCustomLink", false);
		linkUrl = getIntent().getStringExtra("linkUrl");
		
		downloadIconUrl = icon;

		RelativeLayout layoutBack = new RelativeLayout(getApplicationContext());
		layoutBack.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutBack.setBackgroundColor(Color.parseColor("#000000"));
		
		
		// Centers the navy popup on the full-screen black background.
		RelativeLayout.LayoutParams paramPopup = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramPopup.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout layoutPopup = new LinearLayout(getApplicationContext());
		layoutPopup.setOrientation(LinearLayout.VERTICAL);
		layoutPopup.setGravity(Gravity.CENTER);
		layoutPopup.setBackgroundColor(Color.parseColor(COLOR_NAVY));
		layoutPopup.setLayoutParams(paramPopup);
		
		//타이틀
		
		LinearLayout layoutTitle = new LinearLayout(getApplicationContext());
		layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
		layoutTitle.setLayoutParams(new LayoutParams(Utils.getInstance().PixelFromDP(
				getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 48)));
		
		TextView tvTitle = new TextView(getApplicationContext());
		tvTitle.setText(fTitle);
		LinearLayout.LayoutParams paramTitleText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(
						getApplicationContext(), 48));
		// The 1 dp margins let the navy popup background show as a thin edge around the light
		// title strip.
		paramTitleText.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 1));
		// Padding is in raw pixels, unlike the dp-based sizes around it.
		tvTitle.setPadding(12, 0, 12, 0);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		// Single line plus TruncateAt.END cuts a long title with an ellipsis instead of wrapping
		// it.
		tvTitle.setSingleLine(true);
		tvTitle.setTextColor(Color.parseColor(COLOR_NAVY));
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setLayoutParams(paramTitleText);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setBackgroundColor(Color.parseColor(COLOR_TITLE_WHITE));
		
		layoutTitle.addView(tvTitle);
		//라인
		
		View lineView = new View(getApplicationContext());
		// A 1 dp navy separator as wide as the 320 dp popup.
		lineView.setLayoutParams(new LayoutParams(Utils.getInstance().PixelFromDP(
				getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 1)));
		lineView.setBackgroundColor(Color.parseColor(COLOR_NAVY));
		
		LinearLayout layoutContent = new LinearLayout(getApplicationContext());
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		// The content area is 152 dp tall. The top row takes 85 dp, and the button row's
		// MATCH_PARENT height fills the remaining 67 dp.
		LinearLayout.LayoutParams layoutContentParam = new LinearLayout.LayoutParams(new LayoutParams(Utils.getInstance().PixelFromDP(
				getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 152)));
		
		layoutContent.setLayoutParams(layoutContentParam);
		
		//팝업 아이콘, 텍스트 레이아웃
		LinearLayout layoutContentTop = new LinearLayout(getApplicationContext());
		layoutContentTop.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutContentTopPm= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(
				getApplicationContext(), 85));
		layoutContentTopPm.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0);
		layoutContentTop.setLayoutParams(layoutContentTopPm);
		layoutContentTop.setBackgroundColor(Color.parseColor(COLOR_WHITE));
		
		imgContentIcon = new ImageView(getApplicationContext());
		// FIT_XY stretches the downloaded icon to the 68 x 68 dp box whatever its aspect ratio.
		imgContentIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams paramContentIcon = new LinearLayout.LayoutParams(
				Utils.getInstance().PixelFromDP(getApplicationContext(), 68), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 68));
		paramContentIcon.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 15), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 15), 0, 0);
		imgContentIcon.setLayoutParams(paramContentIcon);
		layoutContentTop.addView(imgContentIcon);
		
		LinearLayout layoutContentText = new LinearLayout(getApplicationContext());
		// The row is 318 dp wide (320 minus two 1 dp margins). The children use 15 + 68 + 10 + 222
		// = 315 dp, so the text box fits beside the icon.
		LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(
				Utils.getInstance().PixelFromDP(getApplicationContext(), 222), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 67));
		paramText.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 10), Utils.getInstance().PixelFromDP(getApplicationContext(), 6), 0,0);
		layoutContentText.setLayoutParams(paramText);
		layoutContentText.setBackgroundColor(Color.parseColor(COLOR_WHITE));
		TextView tvContent = new TextView(getApplicationContext());
		tvContent.setText(fContent);
		LinearLayout.LayoutParams paramContentText = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tvContent.setPadding(12, 12, 12, 12);
		tvContent.setGravity(Gravity.LEFT);
		// Uses the default sp unit, while the title size is given in dip.
		tvContent.setTextSize(15);
		tvContent.setTextColor(Color.parseColor(COLOR_TEXT));
		tvContent.setEllipsize(TruncateAt.END);
		tvContent.setLayoutParams(paramContentText);
		tvContent.setBackgroundColor(Color.parseColor(COLOR_WHITE));
		layoutContentText.addView(tvContent);
		
		layoutContentTop.addView(layoutContentText);
		
		layoutContent.addView(layoutContentTop);
		
		//하단 버튼 레이아웃
		LinearLayout layoutContentBottom = new LinearLayout(getApplicationContext());
		layoutContentBottom.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams paramContentBottom = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramContentBottom.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0);
		// Both buttons have weight 1 out of a sum of 2. The row holds 135 + 135 dp of width plus
		// 14 + 5 + 5 + 14 dp of margins, 308 dp in total, so the 10 dp left over is split evenly.
		layoutContentBottom.setWeightSum(2);
		layoutContentBottom.setLayoutParams(paramContentBottom);
		layoutContentBottom.setBackgroundColor(Color.WHITE);
		layoutContentBottom.setGravity(Gravity.CENTER);
		
		Button imgBtnZoom = new Button(getApplicationContext());
		LinearLayout.LayoutParams paramBtnZoom = new LinearLayout.LayoutParams(
				Utils.getInstance().PixelFromDP(getApplicationContext(), 135), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 42));
		paramBtnZoom.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 5), 
				0, Utils.getInstance().PixelFromDP(getApplicationContext(), 14), 0);
		paramBtnZoom.weight = 1;
		paramBtnZoom.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		imgBtnZoom.setLayoutParams(paramBtnZoom);
		// The drawable is resolved by name at runtime through getId.
		imgBtnZoom.setBackgroundResource(getId("round_stroke_enable", "drawable"));
		Log.e("", "ln : " + Common.getLanguageName(getApplicationContext()));
		Log.e("", "ln1 : " + Text.values[60]);
		// Button labels come from Text.values: index 60 here and 59 for the close button.
		imgBtnZoom.setText(Text.values[60]);
		imgBtnZoom.setTypeface(Typeface.DEFAULT_BOLD);
		imgBtnZoom.setOnClickListener(new DelayOnClickListener() {
			
			@Override
			public void delayOnClick(View v) {
				// The action runs in onAnimationEnd, so the press animation completes before the
				// popup leaves.
				v.startAnimation(clickAnimation(new EndAnimationListener() {
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (customLink) {
							Uri uri = Uri.parse(linkUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									uri);
							// FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
							// application context rather than this activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						} else {
							try {
								// A null launch intent or a failed start lands in the catch, and
								// finish still runs afterwards.
								Intent intent = getPackageManager()
										.getLaunchIntentForPackage(
												PACKAGE_NAME);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Closes the popup after either branch.
						finish();
					}
				}));
			}
		});
		
		Button imgBtnClose = new Button(getApplicationContext());
		LinearLayout.LayoutParams paramBtnClose = new LinearLayout.LayoutParams(
				Utils.getInstance().PixelFromDP(getApplicationContext(), 135), 
				Utils.getInstance().PixelFromDP(getApplicationContext(), 42));
		paramBtnClose.weight = 1;
		paramBtnClose.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		paramBtnClose.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 14), 
				0,Utils.getInstance().PixelFromDP(getApplicationContext(), 5), 0);
		imgBtnClose.setLayoutParams(paramBtnClose);
		imgBtnClose.setBackgroundResource(getId("round_stroke_disable", "drawable"));
		imgBtnClose.setText(Text.values[59]);
		imgBtnClose.setTypeface(Typeface.DEFAULT_BOLD);
		imgBtnClose.setOnClickListener(new DelayOnClickListener() {
			
			@Override
			public void delayOnClick(View v) {
				v.startAnimation(clickAnimation(new EndAnimationListener() {
					
					@Override
					public void onAnimationEnd(Animation animation) {
						finish();
					}
				}));
			}
		});
		
		// Adding the close button first places it on the left and the confirm button on the right.
		layoutContentBottom.addView(imgBtnClose);
		layoutContentBottom.addView(imgBtnZoom);
		layoutContent.addView(layoutContentBottom);
		
		//팝업에 추가
		layoutPopup.addView(layoutTitle);
		layoutPopup.addView(lineView);
		layoutPopup.addView(layoutContent);
		
		layoutBack.addView(layoutPopup);
		//메인에 추가
		addContentView(layoutBack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Posting defers the icon download until after onCreate has returned and the layout is
		// attached.
		new Handler().post(runnable);
	}
	/**
	 * Builds the press feedback: a fade to half opacity over 300 ms combined with a 50 ms shrink
	 * to 90%. The set shares one interpolator, and the listener fires when the set ends.
	 */
	private Animation clickAnimation(EndAnimationListener endAnimation) {
		AnimationSet ani = new AnimationSet(true);

		Animation alpha = new AlphaAnimation(1.0f, 0.5f);
		alpha.setDuration(300);
		ani.addAnimation(alpha);

		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				0.5f, 0.5f);
		scale.setDuration(50);
		ani.addAnimation(scale);

		ani.setAnimationListener(endAnimation);

		return ani;
	}
	
	/**
	 * getIdentifier yields 0 when no resource of that name and type exists in PACKAGE_NAME.
	 */
	private int getId(String name, String defType) {
		return getResources().getIdentifier(name, defType, PACKAGE_NAME);
	}
	
	/**
	 * Starts the icon download, passing mHandler to DownloadBitmap so the result comes back
	 * through it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			DownloadBitmap dwl = new DownloadBitmap(getApplicationContext(),
					downloadIconUrl, mHandler);
			dwl.execute();
		}
	};
	
	/**
	 * Created at field initialization, which ties it to the thread constructing the activity.
	 * msg.obj is taken as the Bitmap, and a null leaves the icon view empty.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			bmIcon = (Bitmap) msg.obj;
			if (bmIcon != null)
				imgContentIcon.setImageBitmap(bmIcon);
			super.handleMessage(msg);
		}
	};
}
