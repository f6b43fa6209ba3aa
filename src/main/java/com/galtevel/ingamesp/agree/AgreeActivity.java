/*
 * Shows the agreement screen. It inflates a layout by resource-name lookup, fills in localized
 * texts and animates the header, body and confirm button in. A ContentsManager is created only
 * when the confirm button's slide-in ends, so the detail and confirm buttons do nothing until
 * then. On confirm, both the service and privacy items must be confirmed. When the marketing
 * section is shown, the SMS choice is then sent through HttpHelper, after a phone-state permission
 * request if the user chose yes. Otherwise, or after the send succeeds, exit notifies Agreement's
 * listener, records the agreement and finishes.
 */
package com.galtevel.ingamesp.agree;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.network.HttpHelper;

public class AgreeActivity extends GaltevelActivity
{
	private LinearLayout mMainLayout;
	private LinearLayout mMarketingLayout; 
	private RadioGroup mAgreeRadioGroup;
	private RadioButton mYesButton;
	private RadioButton mNoButton;
	private ContentsManager mContentsManager;

	private int sms_radio_1_id;
	private int sms_radio_2_id;
	/**
	 * Static and set at the start of onCreate; getId resolves every resource against it, so it
	 * must be assigned before the first getId call.
	 */
	public static String PACKAGE_NAME;
	/**
	 * Defaults to true, so confirming without touching the radio group counts as agreeing to SMS.
	 */
	private boolean isAgreeSms = true;
	
	Resources mResources;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = LayoutInflater.from(this);

		mResources = getResources();
		PACKAGE_NAME = getPackageName();

		int view_id = getId("activity_ingame_agree", "layout");

		int header_id = getId("agree_header", "id");
		
		getId("header_back", "drawable");
		getId("logo", "drawable");

		int main_frame_id = getId("agree_main_frame", "id");
		int market_layout_id = getId("agree_marketing_layout", "id");
		
		int header_bar_id = getId("agree_header_bar", "id");

		View mainView = mInflater.inflate(view_id, null);
		setContentView(mainView);

		TextView mHeaderText = (TextView) mainView.findViewById(header_id);
		mHeaderText.setText(Text.values[67]);

		CLog.e("", "getRequestedOrientation " + getResources().getConfiguration().orientation);

		mMainLayout = (LinearLayout) mainView.findViewById(main_frame_id);
		mMarketingLayout = (LinearLayout) mainView.findViewById(market_layout_id);

		// Layout orientation follows the current configuration and is reapplied in
		// onConfigurationChanged when the device rotates.
		mMainLayout.setOrientation(getResources().getConfiguration().orientation);
		mMarketingLayout.setOrientation(getResources().getConfiguration().orientation);

		initMarketingLayout(mainView); 
		
		initConfirmButton(mainView);
		initDetailButton(mainView);
		initRadioGroup(mainView);

		// The header slides down from one own-height above its place, while the body scales
		// horizontally from 0 to full width around its centre; both take 500 ms.
		TranslateAnimation anim_head = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		anim_head.setDuration(500);

		ScaleAnimation anim_main = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim_main.setDuration(500);

		RelativeLayout head = (RelativeLayout) mainView.findViewById(header_bar_id);
		head.startAnimation(anim_head);

		mMainLayout.startAnimation(anim_main);
	}
	
	private void initMarketingLayout(View mainView)
	{
		boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		boolean isKorean = getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("ko");
		
		// The marketing section stays visible only on devices with telephony and a Korean locale;
		// its visibility later decides which path confirmAgreement takes.
		if(!hasTelephony || !isKorean)
			mMarketingLayout.setVisibility(View.GONE);
	}
	
	private void initConfirmButton(final View mainView)
	{
		int bottom_button_id = getId("agree_bottom_button", "id");

		// Webview scroll bar off

		int scroll_1_id = getId("agree_scroll_1", "id");
		int scroll_2_id = getId("agree_scroll_2", "id");

		WebView scroll1 = (WebView) mainView.findViewById(scroll_1_id);
		WebView scroll2 = (WebView) mainView.findViewById(scroll_2_id);
		
		scroll1.setHorizontalScrollBarEnabled(false);
		scroll2.setHorizontalScrollBarEnabled(false);

		Button button1 = (Button) mainView.findViewById(bottom_button_id);
		button1.setText(Text.values[66]);
		button1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Taps are ignored until Agreement has a listener and the ContentsManager exists,
				// which happens only after the button animation ends.
				if (Agreement.getInstance().mAgreeViewListener != null && mContentsManager != null)
				{
					// There are three outcomes: both confirmed proceeds, only the service
					// confirmed shows one message, and service not confirmed shows another,
					// whatever the privacy state.
					if (mContentsManager.isConfirmPrivacy() && mContentsManager.isConfirmService())
					{
						confirmAgreement();
					}
					else if (mContentsManager.isConfirmService())
					{
						showPopupDialog(Text.values[65]);
					}
					else 
					{
						showPopupDialog(Text.values[64]);
					}
				}
			}
		});

		// The button slides up from 1.5 times its own height below its place.
		TranslateAnimation anim_bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0);
		anim_bottom.setDuration(500);

		button1.startAnimation(anim_bottom);
		anim_bottom.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
				// Creating the manager here delays it about 500 ms until the button is in place;
				// before that, mContentsManager is null.
				mContentsManager = new ContentsManager(AgreeActivity.this, mainView);
			}
		});
	}
	
	@TargetApi(11)
	private void showPopupDialog(String strMessage)
	{
		AlertDialog.Builder builder;
		// The themed Builder constructor exists only from API 11, so older devices get the default
		// dialog.
		if (Build.VERSION.SDK_INT > 10)
		{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		else
		{
			builder = new AlertDialog.Builder(this);
		}

		builder.setMessage(strMessage);
		builder.setPositiveButton(Text.values[7], new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void initDetailButton(View mainView)
	{
		int button1Id = getId("agree_more_1_button", "id");
		int button2Id = getId("agree_more_2_button", "id");

		Button button1 = (Button) mainView.findViewById(button1Id);
		Button button2 = (Button) mainView.findViewById(button2Id);

		button1.setText(Text.values[61]);
		button2.setText(Text.values[61]);
		
		button1.setPaintFlags(button1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		button2.setPaintFlags(button1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		button1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// A detail page opens only after the contents have finished downloading; index 0
				// and index 1 select the two documents.
				if (mContentsManager != null && mContentsManager.isDownloadComplete())
				{
					startActivity(0, Text.values[67]);
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (mContentsManager != null && mContentsManager.isDownloadComplete())
				{
					startActivity(1, Text.values[63]);
				}
			}
		});

		TextView serviceText = (TextView) mainView.findViewById(getId("agree_text_service", "id"));
		serviceText.setText(Text.values[48]);
		TextView privacyText = (TextView) mainView.findViewById(getId("agree_text_privacy", "id"));
		privacyText.setText(Text.values[63]);
	}
	
	private void initRadioGroup(View mainView)
	{
		mAgreeRadioGroup = (RadioGroup) mainView.findViewById(getId("agree_radiogroup", "id"));

		int sms_text_1_id = getId("agree_sms_text_1", "id");
		int sms_text_2_id = getId("agree_sms_text_2", "id");

		sms_radio_1_id = getId("agree_radio_1", "id");
		sms_radio_2_id = getId("agree_radio_2", "id");
		
		TextView textView1 = (TextView) mainView.findViewById(sms_text_1_id);
		TextView textView2 = (TextView) mainView.findViewById(sms_text_2_id);

		textView1.setText(Text.values[68]);
		textView2.setText((Text.getLanguage() == "ko") ? Text.values[103] : ""); // 한국어만 보여줌
		
		mYesButton = (RadioButton) mainView.findViewById(sms_radio_1_id);
		mNoButton = (RadioButton) mainView.findViewById(sms_radio_2_id);
		
		mYesButton.setText(Text.values[69]);
		mNoButton.setText(Text.values[70]);
		mAgreeRadioGroup.setOnCheckedChangeListener(mRadioListener);
	}

	RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener()
	{
		// Any checked id other than the first radio button is treated as declining SMS.
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (sms_radio_1_id == checkedId)
			{
				mYesButton.setTextColor(Color.parseColor("#00235f"));
				mNoButton.setTextColor(Color.parseColor("#a1a1a1"));
				isAgreeSms = true;
			}
			else
			{
				mYesButton.setTextColor(Color.parseColor("#a1a1a1"));
				mNoButton.setTextColor(Color.parseColor("#00235f"));
				isAgreeSms = false;
			}
		}
	};

	/**
	 * Passes the selected document's contents and title as extras and opens the detail screen with
	 * NEW_TASK and CLEAR_TOP flags.
	 */
	private void startActivity(int which, String title)
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		Intent detailService = new Intent();
		detailService.setClass(getApplicationContext(), AgreeDetailActivity.class);
		detailService.putExtra("agreeContents", mContentsManager.getContents(which));
		detailService.putExtra("agreeTitle", title);
		detailService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(detailService);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);
		mMainLayout.setOrientation(newConfig.orientation);
		mMarketingLayout.setOrientation(newConfig.orientation);
	}

	@Override
	public void onBackPressed()
	{
		// to Disable Backbutton 
	}

	private int getId(String name, String type)
	{
		// getIdentifier returns 0 when no resource with that name and type exists in the package.
		return getResources().getIdentifier(name, type, PACKAGE_NAME);
	}

	/**
	 * The fade transition is applied after super.finish so it is used for the closing animation.
	 */
	public void finish()
	{
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void confirmAgreement()
	{
		mAgreeRadioGroup.getCheckedRadioButtonId();
		// The marketing section is visible only on Korean-locale telephony devices; only then is
		// the SMS choice sent to the server.
		if(mMarketingLayout.getVisibility() == View.VISIBLE)
		{
			if(isAgreeSms)
			{
				PermissionUtil.request(this, 1, new String[]{Manifest.permission.READ_PHONE_STATE}, Text.values[104], Text.getLanguage(), new PermissionUtil.PermissionRequsetCallback()
				{
					@Override
					public void onRequestPermissionsResult(int requestCode, boolean result)
					{
						// The phone number is loaded only when permission is granted, and the
						// grant result is what gets sent, so a refused permission is recorded as
						// declining even after choosing yes.
						if(result)
							StatusUtils.loadPhoneNumber(AgreeActivity.this);
						
						sendAgreeSms(result);
					}
				});
			}
			else
			{
				sendAgreeSms(false);
			}
		}
		else
		{
			exit();
		}
	}
	
	private void sendAgreeSms(boolean isAgree)
	{
		HttpHelper.getInstance().requestAgreement(this, isAgree, new HttpHelper.HttpHelperListener()
		{
			@Override
			public void onSuccess(HttpHelper.ResultData data)
			{
				exit();
			}
			// On failure the screen stays open with an error dialog, so the user can press confirm
			// again.
			public void onFailure(HttpHelper.ResultData data)
			{ 
				showPopupDialog(Text.values[27]); 
			} 
		});
	}
	
	/**
	 * The listener is non-null here because the confirm click checks it; the service agreement is
	 * stored as true whatever the SMS choice was.
	 */
	private void exit()
	{
		Agreement.getInstance().mAgreeViewListener.onClosedAgreement();
		Agreement.getInstance().setServiceAgreement(AgreeActivity.this, true);
		finish();
	}
}
