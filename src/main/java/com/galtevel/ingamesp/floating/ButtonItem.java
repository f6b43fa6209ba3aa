/*
 * Builds one button of the floating menu from a menu entry: its bitmap, plus an alarm badge at the
 * top-right when the entry's alarm flag is set. A click first clears the badge, recording the
 * entry's sequence through AlarmPreference and asking GaltevelFloating to refresh its alarm image.
 * It then switches on ButtonCode to open the matching screen. Customer-support links get device
 * and user query parameters, and ad entries are routed by LinkType and logged as clicks.
 */
package com.galtevel.ingamesp.floating;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.galtevel.ingamesp.floating.network.FloatingResultData;
import com.galtevel.ingamesp.util.LinkUtils;

import java.lang.reflect.Method;

public class ButtonItem extends RelativeLayout {
	public static final float BUTTON_SIZE = 72;
	
	private Context mContext;
	private ImageView mButtonImageView;
	private ImageView mAlarmImageView;
	private FloatingResultData.Data mFloatingResultData;
	private boolean mIsLeftMargin = false;
	
	public ButtonItem(Context context,FloatingResultData.Data data,boolean isLeftMargin,float xhdpiRatio) {
		super(context);
		mContext = context;
		mFloatingResultData = data;
		mIsLeftMargin = isLeftMargin;
		
		// The scaled size is rounded to the nearest pixel: a ratio of 1.5 gives 72 * 1.5 + 0.5 =
		// 108.5, which truncates to 108.
		int buttonSize =  (int) (BUTTON_SIZE * xhdpiRatio + 0.5f);
		
		LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		// Converts 8dp to pixels for the device density; the margin goes on only one side, chosen
		// by isLeftMargin.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		if(mIsLeftMargin){
			marginParams.leftMargin = px;
		}else{
			marginParams.rightMargin = px;
		}
		setLayoutParams(marginParams);
		
		// With null data the item stays an empty box of the button size, with no image and no
		// click handler, so mListener never runs without data.
		if(data != null){
			mButtonImageView = new ImageView(context);
			mButtonImageView.setOnClickListener(mListener);
			mButtonImageView.setImageBitmap(data.bitmap);
			addView(mButtonImageView);
			
			if(data.getAlarm()){
				mAlarmImageView = new ImageView(context);
				mAlarmImageView.setImageResource(getId("galtevel_floating_alarm","drawable"));
				
				RelativeLayout.LayoutParams alarmLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				alarmLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				alarmLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				addView(mAlarmImageView, alarmLayoutParam);
			}
		}
	}
	
	/**
	 * Looks up a resource by name in the app's own package; getIdentifier returns 0 when no such
	 * resource exists.
	 */
	private int getId(String name, String defType) {
		return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
	}
	
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The badge view exists only if it was added in the constructor. The first click
			// records the sequence, removes the badge and clears the flag, so later clicks skip
			// this block.
			if(mAlarmImageView != null){
				AlarmPreference.storeSequence(mContext, mFloatingResultData.ButtonCode, mFloatingResultData.Sequence);
				removeView(mAlarmImageView);
				mFloatingResultData.setAlram(false);
				GaltevelFloating.getInstance().setAlarmImage();
			}
			
			String link = mFloatingResultData.Link;

			// Codes without a case, such as 12 or 13, do nothing beyond the badge handling above.
			switch (mFloatingResultData.ButtonCode) {
			case 10:
				GaltevelFloating.mGaltevelInGameSP.showCoupon();
				break;
			case 1:
				try {
					// The auth class is resolved by name at runtime; if lookup or invocation
					// throws, the stack trace is printed and the click opens nothing.
					Class<?> cls = Class.forName("com.galtevel.auth.GaltevelAuth");  
					Method mtd = cls.getMethod("getInstance");
					Object object = mtd.invoke(null);
					mtd = cls.getMethod("showMyInfoWebView");
					mtd.invoke(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "GOOGLE+");
				break;
			case 3:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "COMMUNITY");
				break;
			case 2:
				GaltevelFloating.mGaltevelInGameSP.showNewsWebViewWithNotice();
				break;
			case 7:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "EYEDENTITY MOBILE");
				break;
			case 14:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "FACEBOOK");
				break;
			case 5:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "SURVEY");
				break;
			case 9:
				GaltevelFloating.mGaltevelInGameSP.showVipWebView();
				break;
			case 6:
				CWebViewController.getInstance().showWebPageWebView(mContext, getFaqLink(link), "CUSTOMER SUPPORT", ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				break;
			case 8:
				GaltevelFloating.mGaltevelInGameSP.showOfferWall();
				break;
			case 11:
				clickAD(mContext, mFloatingResultData);
				break;
			}
		}
	};
	
	/**
	 * An empty link, a null link or the literal text "null" falls back to the FAQ list URL built
	 * from the base URL, language name and game ID; any other link gets the support query
	 * parameters.
	 */
	private String getFaqLink(String link) {
		if(link == null || "".equals(link) || link.equals("null")){
			link = CoreConstants.BaseURL.FAQ_URL + "/" + Common.getLanguageName(mContext) + "/" + CoreConstants.GAME_ID + "/Faq/List";
		}else{
			link = addCSLinkParameter(link);
		}
		
		return link;
	}
	
	private String addCSLinkParameter(String link) {
		if (link != null && link.length() > 0) {
			Uri uri = Uri.parse(link);
			StatusUtils sUtils = new StatusUtils(mContext);
			Uri.Builder uribuilder = uri.buildUpon();
			// appendQueryParameter adds to the parameters already in the link rather than
			// replacing them; GameNickName is sent empty when USER_ID is null.
			uribuilder.appendQueryParameter("PlatformId",
					CoreConstants.PLATFORM_ID + "");
			uribuilder.appendQueryParameter("OsVer", sUtils.getOSVersion());
			uribuilder.appendQueryParameter("OsType", "2");
			uribuilder.appendQueryParameter("UserKey", CoreConstants.USER_KEY);
			uribuilder.appendQueryParameter("DeviceModel", sUtils.getModel());
			uribuilder.appendQueryParameter("GameNickName",CoreConstants.USER_ID == null ? "" : CoreConstants.USER_ID);
			link = uribuilder.build().toString();
		}
		return link;
	}

	/**
	 * LinkType 1 opens the offer wall, and 2 or 3 open the link in a web activity; any other type
	 * opens nothing, yet the click is still logged with ButtonNo.
	 */
	public static void clickAD(Context context,FloatingResultData.Data data){
		switch(data.LinkType){
		case 1:
			GaltevelFloating.mGaltevelInGameSP.showOfferWall();
			break;
		case 2:
		case 3:
			LinkUtils.getInstance().startWebActivity(context, data.Link);
			break;
		}
		
		LogSender.send(context, LogSender.ServiceType.FLOATING_MENU, data.ButtonNo, LogSender.EventType.CLICK);
	}
}
