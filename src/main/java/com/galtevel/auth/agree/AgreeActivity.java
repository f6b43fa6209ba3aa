/*
 * Shows the agreement screen. It resolves layout and view ids by name in the host package, fills
 * the texts from Text.values, and animates the header, the main frame and the bottom button into
 * place. The ContentsManager is built only when the bottom button's entry animation ends, so the
 * confirm and detail buttons ignore clicks until then. Confirming needs both required agreements;
 * the screen then notifies the GaltevelAuth listener, stores the SMS marketing choice and closes.
 * The detail buttons open AgreeDetailActivity with the manager's contents, and Back presses are
 * ignored.
 */
package com.galtevel.auth.agree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.text.Text;

public class AgreeActivity extends GaltevelActivity  {
	/**
	 * Null until the bottom button's entry animation ends; every click handler checks it before
	 * use.
	 */
	private ContentsManager mContentsManager;
	private RadioButton mYesButton;
	private RadioButton mNoButton;
	private RadioGroup mAgreeRadioGroup;
	Resources mResources;
	/**
	 * Host package name, assigned at the start of onCreate; getId resolves against it, so no id
	 * lookup may run before that assignment.
	 */
	public static String PACKAGE_NAME;
	/**
	 * Set in initRadioGroup and compared by mRadioListener to tell which radio is checked.
	 */
	private int sms_radio_1_id;
	private int sms_radio_2_id;
	private LinearLayout mMainLayout;
	private LinearLayout mMarketingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		mResources = getResources();
		
		//-----------------------------
		// 클라이언트의 패키지 이름 받기
		//-----------------------------
		PACKAGE_NAME = getPackageName();
		
		//-----------------------------
		// 클라이언트로 부터 ID 받기
		//-----------------------------
		int mainViewId = getId("activity_agree", "layout");
		int header_id = getId("agree_header", "id");
		int header_back_id = getId("header_back", "drawable");
		int header_logo_id = getId("logo", "drawable");
		int mainFrameId = getId("agree_main_frame", "id");
		int marketingFrameId = getId("agree_marketing_layout", "id");
		int header_bar_id = getId("agree_header_bar", "id");
		//-----------------------------
		// 메인 화면 세팅
		//-----------------------------
		View mainView = inflater.inflate(mainViewId, null);
		setContentView(mainView);
		TextView titleView = (TextView) mainView.findViewById(header_id);
		titleView.setText(Text.values[67]);
		
		CLog.e("", "getRequestedOrientation " + this.getResources().getConfiguration().orientation);
		mMainLayout = (LinearLayout)mainView.findViewById(mainFrameId);
		mMarketingLayout = (LinearLayout)mainView.findViewById(marketingFrameId);
		// The configuration's orientation value is passed straight to both frames here and again
		// in onConfigurationChanged.
		mMainLayout.setOrientation(this.getResources().getConfiguration().orientation);
		mMarketingLayout.setOrientation(this.getResources().getConfiguration().orientation);
		// These come after the frame lookups because initMarketingLayout hides mMarketingLayout,
		// and initConfirmButton starts the animation whose end creates mContentsManager.
		initMarketingLayout(mainView);
		initConfirmButton(mainView);
		initDetailButton(mainView);
		initRadioGroup(mainView);

		// 애니메이션
		TranslateAnimation inAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		// The header bar slides down from one of its own heights above its place to rest over 500
		// ms.
		inAnim.setDuration(500);

		// Scales only the x axis from 0 to 1 around the centre, so the main frame widens outward
		// while its height stays full.
		ScaleAnimation scAni = new ScaleAnimation(0, 1, 1, 1, 
				ScaleAnimation.RELATIVE_TO_SELF,.5f,
				ScaleAnimation.RELATIVE_TO_SELF,.5f);
		scAni.setDuration(500);
		RelativeLayout hearderBar = (RelativeLayout)mainView.findViewById(header_bar_id);
		hearderBar.startAnimation(inAnim);
		mMainLayout.startAnimation(scAni);
		
	}
	
	/**
	 * Hides the marketing section when the phone number is null or empty, or when the carrier code
	 * does not start with 450; otherwise the layout's visibility is left as inflated.
	 */
	private void initMarketingLayout(View mainView){
		StatusUtils util = new StatusUtils(getApplicationContext());
		
		String phone = util.getPhoneNumber();
		String mcnc = util.getCarrierCode();
		
		if(phone == null || "".equals(phone) || !mcnc.startsWith("450")){
			mMarketingLayout.setVisibility(View.GONE); 
		}
	}
	/**
	 * Labels the bottom confirm button and starts its 500 ms slide-in; the end of that animation
	 * creates mContentsManager from mainView, and both the confirm and detail handlers depend on
	 * it.
	 */
	private void initConfirmButton(final View mainView) {
		int bottom_button_id = getId("agree_bottom_button", "id");
		// 글자 스크롤 방지
		int scroll_1_id = getId("agree_scroll_1", "id");
		int scroll_2_id = getId("agree_scroll_2", "id");
		WebView scroll1 = (WebView)mainView.findViewById(scroll_1_id);
		WebView scroll2 = (WebView)mainView.findViewById(scroll_2_id);
		scroll1.setHorizontalScrollBarEnabled(false);
		scroll2.setHorizontalScrollBarEnabled(false);
		Button bottomButton = (Button)mainView.findViewById(bottom_button_id);
		bottomButton.setText(Text.values[66]);
		bottomButton.setOnClickListener(new View.OnClickListener() {			
			// Does nothing if no listener is registered or the manager is not built yet. With both
			// agreements confirmed the screen closes; with only the service one confirmed it shows
			// Text.values[65]; with the service one unconfirmed it shows Text.values[64], whatever
			// the privacy state.
			@Override
			public void onClick(View v) {
				// the contents manager is made when the button's opening animation ends
				if(GaltevelAuth.getInstance().mAgreeViewListener != null && mContentsManager != null){
					// 확인 버튼 클릭
					if(mContentsManager.isConfirmPrivacy() && mContentsManager.isConfirmService()){
						// The listener runs before the SMS choice is stored and before finish.
						GaltevelAuth.getInstance().mAgreeViewListener.onClosedAgreement();
						// getCheckedRadioButtonId gives -1 when neither radio is chosen, and
						// saveMarketingAgree then stores 0.
						int checkedId = mAgreeRadioGroup.getCheckedRadioButtonId();
						saveMarketingAgree(checkedId);
						finish();
					}else if(mContentsManager.isConfirmService())
						showPopupDialog(Text.values[65]);
					else
						showPopupDialog(Text.values[64]);
				}
			}
		});
		
		// Starts 1.5 of the button's own height below its place and slides up over 500 ms.
		TranslateAnimation outAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 1.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		outAnim.setDuration(500);
		bottomButton.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {				
				// 스크롤 뷰 세팅
				mContentsManager = new ContentsManager(AgreeActivity.this, mainView);
			}
		});
	}
	
	/**
	 * Maps the checked id to the stored value by resolving both radio ids again by name; an id
	 * matching neither, such as -1, stores 0. Example: checking the second radio passes 2 to
	 * AuthCommon.setSMSAgreement.
	 */
	private void saveMarketingAgree(int checkedId) {
		int radio1Id = getId("agree_radio_1", "id");
		int radio2Id = getId("agree_radio_2", "id");
		CLog.e("saveMarketingAgree", checkedId+" : "+radio1Id+" : "+radio2Id);
		
		// 0: 미선택, 1: 동의, 2: 거부
		int savedCheckedValue  = 0;
		if(radio1Id == checkedId){
			savedCheckedValue = 1;			
		}else if(radio2Id == checkedId){
			savedCheckedValue = 2;
		}
		
		AuthCommon.setSMSAgreement(getApplicationContext(), savedCheckedValue);
	}

	/**
	 * Shows a one-button message dialog, using the Holo light theme on SDK levels above 10 and the
	 * default builder below that; the button only dismisses, so the screen stays as it was.
	 */
	private void showPopupDialog(String content) {
		AlertDialog.Builder builder;
		if(Build.VERSION.SDK_INT > 10){
			builder = new AlertDialog.Builder(AgreeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(AgreeActivity.this);
		}
		builder.setMessage(content);
		
		builder.setPositiveButton(Text.values[7], new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface shorDialog, int which){
				shorDialog.dismiss();
			}
		});
		
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Labels and underlines both detail buttons. Each opens AgreeDetailActivity only once
	 * mContentsManager exists and reports its download complete: the first with type 0 and the
	 * service title, the second with type 1 and the privacy title.
	 */
	private void initDetailButton(View mainView) {
		int more_button1_id = getId("agree_more_1_button", "id");
		int more_button2_id = getId("agree_more_2_button", "id");
		
		Button moreButton1 = (Button)mainView.findViewById(more_button1_id);
		Button moreButton2 = (Button)mainView.findViewById(more_button2_id);
		moreButton1.setText(Text.values[61]);
		moreButton2.setText(Text.values[61]);
		
		moreButton1.setPaintFlags(moreButton1.getPaintFlags() |
				Paint.UNDERLINE_TEXT_FLAG);
		moreButton2.setPaintFlags(moreButton1.getPaintFlags() |
				Paint.UNDERLINE_TEXT_FLAG);
		
		moreButton1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mContentsManager != null && mContentsManager.isDownloadComplete())
					startActivity(0, Text.values[48]);
			}
		});

		moreButton2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mContentsManager != null && mContentsManager.isDownloadComplete())
					startActivity(1, Text.values[63]);
			}
		});
		// The same Text entries used as detail titles label the two sections, so each detail
		// screen's title matches the section it came from.
		int service_text_id = getId("agree_text_service", "id");
		TextView service = (TextView)mainView.findViewById(service_text_id);
		service.setText(Text.values[48]);
		int privacy_text_id = getId("agree_text_privacy", "id");
		TextView privacy = (TextView)mainView.findViewById(privacy_text_id);
		privacy.setText(Text.values[63]);
	}


	/**
	 * Keeps the group and both radio buttons in fields for the confirm handler and mRadioListener;
	 * the second SMS text is filled from a comparison of the language name with ko.
	 */
	private void initRadioGroup(View mainView) {
		mAgreeRadioGroup = (RadioGroup)mainView.findViewById(getId("agree_radiogroup", "id"));

		int sms_text_1_id = getId("agree_sms_text_1", "id");
		int sms_text_2_id = getId("agree_sms_text_2", "id");
		sms_radio_1_id = getId("agree_radio_1", "id");
		sms_radio_2_id = getId("agree_radio_2", "id");

		
		TextView smsText1 = (TextView)mainView.findViewById(sms_text_1_id);
		TextView smsText2 = (TextView)mainView.findViewById(sms_text_2_id);
		smsText1.setText(Text.values[68]);
		smsText2.setText(Common.getLanguageName(getApplicationContext()) == "ko"?
				"이벤트/출시게임 정보 받아보세요!":"");
		
		mYesButton = (RadioButton)mainView.findViewById(sms_radio_1_id);
		mNoButton = (RadioButton)mainView.findViewById(sms_radio_2_id);
		mYesButton.setText(Text.values[69]);
		mNoButton.setText(Text.values[70]);
		// Attached last because the listener reads the radio ids and buttons set above.
		mAgreeRadioGroup.setOnCheckedChangeListener(mRadioListener);
	}
	
	/**
	 * When the first radio is checked, it takes #00235f and the second takes #a1a1a1; any other
	 * id, including -1 when the group is cleared, swaps the two colours.
	 */
	RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(sms_radio_1_id == checkedId){
				mYesButton.setTextColor(Color.parseColor("#00235f"));
				mNoButton.setTextColor(Color.parseColor("#a1a1a1"));
			}else{
				mYesButton.setTextColor(Color.parseColor("#a1a1a1"));
				mNoButton.setTextColor(Color.parseColor("#00235f"));
			}
		}
	};

	/**
	 * Overload that opens AgreeDetailActivity with the manager's contents for the type, the type
	 * itself and the title as extras; callers check mContentsManager first because it is
	 * dereferenced here.
	 */
	private void startActivity(int contentsType, String title){
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AgreeDetailActivity.class);
		intent.putExtra("agreeContents", mContentsManager.getContents(contentsType));
		intent.putExtra("agreeContentsType", contentsType);
		intent.putExtra("agreeTitle", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		startActivity(intent);
	}

	/**
	 * Reapplies the new orientation value to both frames; it relies on onCreate having already set
	 * those fields.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);
		mMainLayout.setOrientation(newConfig.orientation);
		mMarketingLayout.setOrientation(newConfig.orientation);
	}

	/**
	 * Left empty, so Back cannot close the screen; it closes only through the confirm path that
	 * calls finish.
	 */
	@Override
	public void onBackPressed() {}

	/**
	 * resource id 가져오기
	 * @param name 이름
	 * @param defType 타입
	 */
	private int getId(String name, String defType) {
		// Returns 0 when no resource of that name and type exists in PACKAGE_NAME.
		return getResources().getIdentifier(name, defType, PACKAGE_NAME);
	}

	/**
	 * Applies the fade pair after every finish, including the one after confirming.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
