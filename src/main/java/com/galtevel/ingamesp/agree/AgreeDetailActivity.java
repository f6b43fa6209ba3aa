/*
 * Shows one agreement text full-screen in a layout built entirely in code. onCreate reads the
 * title and body from the launching Intent's extras. It stacks a title bar from makeTitleBar above
 * a ScrollView that holds the body, then turns on immersive mode. Colors and drawables are looked
 * up by name through getId in AgreeActivity.PACKAGE_NAME, so those resources must exist in that
 * package. Closing goes through finish, which swaps in a fade transition.
 */
package com.galtevel.ingamesp.agree;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.util.CommonUtils;

public class AgreeDetailActivity extends Activity {
	/**
	 * Title bar height in dp, converted to pixels with PixelFromDP when the bar is built.
	 */
	private static final int BAR_HEIGHT = 50;
	/**
	 * Height in dp of the centered title text, one dp less than BAR_HEIGHT.
	 */
	private static final int BAR_HEIGHT_TEXT = 49;
	private static final int BAR_HEIGHT_CLOSED = BAR_HEIGHT_TEXT - 3;
	private LinearLayout mMainLayout;
	private String mTitle, mContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		mMainLayout = new LinearLayout(getApplicationContext());

		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mMainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Both extras must be read before makeTitleBar runs, because it copies mTitle into its
		// TextView; a missing extra leaves the field null.
		mTitle = getIntent().getStringExtra("agreeTitle");
		mContents = getIntent().getStringExtra("agreeContents");

		mMainLayout.addView(makeTitleBar(0));

		ScrollView scroll = new ScrollView(getApplicationContext());
		scroll.setPadding(24,24,24,24);
		scroll.setBackgroundColor(getResources().getColor(getId("agree_background", "color")));

		TextView content = new TextView(getApplicationContext());
		content.setText(mContents);
		content.setTextColor(Color.parseColor("#616161"));
		content.setBackgroundResource(getId("agree_more_round_stroke", "drawable"));

		scroll.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mMainLayout.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Applied once here and again in onWindowFocusChanged each time focus returns.
		CommonUtils.setImmersiveMode(this);
	}

	/**
	 * Builds a full-width bar BAR_HEIGHT dp tall. The title is centered, the close image is pinned
	 * right and vertically centered with 10 dp of right padding, and a 1 dp line runs along the
	 * bottom. The whole bar fades in over 500 ms.
	 */
	private RelativeLayout makeTitleBar(int contentType) {
		RelativeLayout titlebarLayout = new RelativeLayout(getApplicationContext());
		titlebarLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT)));
		titlebarLayout.setBackgroundColor(getResources().getColor(getId("agree_background", "color")));

		ImageView img_close = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		close_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close_param.addRule(RelativeLayout.CENTER_VERTICAL);
		img_close.setPadding(0, 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 10), 0);
		img_close.setLayoutParams(close_param);
		img_close.setImageResource(getId("agree_close_btn", "drawable"));
		// The listener tints the image briefly and calls finish 200 ms after the tap, then ignores
		// further taps for 2 seconds, so a quick double tap finishes only once.
		img_close.setOnClickListener(new DelayOnClickListenerWithMask() {
			@Override
			public void delayOnClick(View v) {
				finish();
			}
		});

		TextView title = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT_TEXT));
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleParams);
		title.setText(mTitle);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(getResources().getColor(getId("agree_navy", "color")));
		titlebarLayout.addView(title);

		// Added after the title so that, in a RelativeLayout, it is drawn above the title wherever
		// the two overlap.
		titlebarLayout.addView(img_close);
		titlebarLayout.addView(makeLineView());

		AlphaAnimation inAnim = new AlphaAnimation(0f, 1f);
		inAnim.setDuration(500);
		titlebarLayout.startAnimation(inAnim);

		return titlebarLayout;

	}
	/**
	 * A 1 dp full-width rule in the navy color, aligned to the bottom of the title bar.
	 */
	private View makeLineView(){
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(getApplicationContext(), 1));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View view = new View(getApplicationContext());
		view.setLayoutParams(titleParams);
		view.setBackgroundColor(getResources().getColor(getId("agree_navy", "color")));
		return view;
	}
	/**
	 * Resolves a resource by name and type in AgreeActivity.PACKAGE_NAME; Resources.getIdentifier
	 * returns 0 when nothing matches.
	 */
	private int getId(String name, String defType) {
		return getResources().getIdentifier(name, defType, AgreeActivity.PACKAGE_NAME);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			CommonUtils.setImmersiveMode(this);
		}
	}
}
