/*
 * Shows the full text of one agreement. It builds a vertical layout in code with a title bar and a
 * scrolling text view, then reads the title and content type from the extras that AgreeActivity
 * sets. It downloads the matching page for that type and language. The download result, or a
 * fallback text on failure, replaces the text view's contents, and the close image in the title
 * bar finishes with a fade.
 */
package com.galtevel.auth.agree;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;

public class AgreeDetailActivity extends GaltevelActivity {

	/**
	 * Bar height in dp, converted by Utils.PixelFromDP; the 49 dp title plus the 1 dp line from
	 * makeLineView add up to these 50 dp.
	 */
	private static final int BAR_HEIGHT = 50;
    private static final int BAR_HEIGHT_TEXT = 49;
	private LinearLayout mMainLayout;
	private String mTitle;
	private int mContentType;
	/**
	 * Written by the download callbacks; it is created in onCreate before downloadData runs, so
	 * the callbacks find it set.
	 */
	private TextView mContentTetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//----------------------------------------------------------------------------------
	    // 메인 레이아웃 세팅
	    //----------------------------------------------------------------------------------
	    mMainLayout = new LinearLayout(getApplicationContext());
	    mMainLayout.setOrientation(LinearLayout.VERTICAL);
	    LayoutParams mainLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    addContentView(mMainLayout, mainLayoutParam);
	    mTitle = getIntent().getStringExtra("agreeTitle");
	    // Defaults to 0, the terms page, when the extra is absent.
	    mContentType = getIntent().getIntExtra("agreeContentsType", 0);
	    // mTitle is read first because makeTitleBar copies it into its title view.
	    mMainLayout.addView(makeTitleBar(0));
		
	    
	    ScrollView scroll = new ScrollView(getApplicationContext());
	    scroll.setPadding(24, 24, 24, 24);
	    scroll.setBackgroundColor(getResources().getColor(getId("agree_background", "color")));
	    mContentTetView = new TextView(getApplicationContext());
	    mContentTetView.setTextColor(Color.parseColor("#616161"));
	    mContentTetView.setBackgroundResource(getId("agree_more_round_stroke", "drawable"));
	    scroll.addView(mContentTetView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    mMainLayout.addView(scroll, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    downloadData(mContentType);
	}
	
	/**
	 * Builds the bar with the title centred, the close image at the right edge with 10 dp right
	 * padding, and a 1 dp line along the bottom; the bar fades in over 500 ms. The title is added
	 * before the close image, so the image is drawn above it where they overlap.
	 */
	private RelativeLayout makeTitleBar(int contentType){
			RelativeLayout titlebarLayout = new RelativeLayout(getApplicationContext());        
			LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT));
			titlebarLayout.setLayoutParams(titleParams);        
			titlebarLayout.setBackgroundColor(getResources().getColor(getId("agree_background", "color")));
	
			ImageView img_close = new ImageView(getApplicationContext());
			
			LayoutParams close_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			close_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			close_param.addRule(RelativeLayout.CENTER_VERTICAL);
			
			img_close.setPadding(0, 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 10), 0);
			img_close.setLayoutParams(close_param);
			img_close.setImageResource(getId("agree_close_btn", "drawable"));
			// Closing runs through the delayOnClick override of DelayOnClickListenerWithMask.
			img_close.setOnClickListener(new DelayOnClickListenerWithMask() {
	
				@Override
				public void delayOnClick(View v) {
					finish();
				}
			});
	
			TextView title = new TextView(getApplicationContext());
			RelativeLayout.LayoutParams titleParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT_TEXT));
			
			titleParams2.addRule(RelativeLayout.CENTER_IN_PARENT );
			title.setLayoutParams(titleParams2);
			title.setText(mTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			title.setGravity(Gravity.CENTER);
			title.setTypeface(null, Typeface.BOLD);
			title.setTextColor(getResources().getColor(getId("agree_navy", "color")));
			
			titlebarLayout.addView(title);
			titlebarLayout.addView(img_close);
				
			titlebarLayout.addView(makeLineView());
	
			AlphaAnimation inAnim = new AlphaAnimation(0,1);
			inAnim.setDuration(500);
			titlebarLayout.startAnimation(inAnim);
			
			return titlebarLayout;
	}
	
	/**
	 * A full-width 1 dp line in the agree_navy colour, pinned to the parent's bottom edge.
	 */
	private View makeLineView(){
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance(). PixelFromDP(getApplicationContext(), 1));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View view = new View(getApplicationContext());
		view.setLayoutParams(titleParams);
		view.setBackgroundColor(getResources().getColor(getId("agree_navy", "color")));
		return view;
	}
	
	
	/**
	 * resource id 가져오기
	 * @param name 이름
	 * @param defType 타입
	 */
	private int getId(String name, String defType) {
		// Resolves the name in this package; returns 0 when it is not found.
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	@Override
	public void finish() {
		

		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// 0: 이용약관, 그 외: 개인정보 취급방침
	private void downloadData(int contentType) {
		String url;
		// Example: type 1 with language name ko gives AUTH_WEB_URL followed by
		// /Content/html/GameAgree/ko/PrivacyPolicy_0.html.
		if(contentType == 0)
			url = CoreConstants.BaseURL.AUTH_WEB_URL + "/Content/html/GameAgree/"
					+ Common.getLanguageName(this) + "/TermsAndConditionsOfUse_0.html";
		else
			url = CoreConstants.BaseURL.AUTH_WEB_URL + "/Content/html/GameAgree/"
					+ Common.getLanguageName(this) + "/PrivacyPolicy_0.html";

		downloadContents(url);
	}
	
	/**
	 * Runs DownloadAsynTask on the URL; onSuccess puts the returned string into the text view as
	 * is, and onFailure puts Text.values[27] there.
	 */
	private void downloadContents(String url){
		new DownloadAsynTask(AgreeDetailActivity.this){

			@Override
			public void onSuccess(String result) {
				mContentTetView.setText(result);			}

			@Override
			public void onFailure() {
				mContentTetView.setText(Text.values[27]);
			}			
		}.execute(url);
	}
}
