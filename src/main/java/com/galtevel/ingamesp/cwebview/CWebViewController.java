/*
 * Singleton that turns app-level requests for news, coupons, banners, web pages, my-info and the
 * offerwall into intents for CWebViewActivity. Most requests pass through the five-argument
 * startActivity, which picks post data by type and hands off to the six-argument overload that
 * packs URL, type, title, post data and orientation into extras. Coupons get an encrypted JSON
 * "p=" form, agreements a device form, and the rest a query-style string. Web-page URLs that
 * LinkUtils reports as browser links skip the activity and open through ACTION_VIEW. showOfferWall
 * sends only the type and ids, and the activity builds its offerwall request itself without
 * reading those id extras.
 */
package com.galtevel.ingamesp.cwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.cwebview.option.WebViewType;
import com.galtevel.ingamesp.util.LinkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CWebViewController {
	/**
	 * Default orientation extra that tells CWebViewActivity to skip setRequestedOrientation.
	 */
	public static final int NO_ORIENTATION_VALUE = -1001;

	/**
	 * Relative paths appended to the notice and coupon base URLs from CoreConstants.BaseURL.
	 */
	private static final String NEWS_NOTICE_URL = "/Board/List?boardId=1";
	private static final String NEWS_EVENT_URL = "/Board/List?boardId=2";
	private static final String COUPON_LIST_URL = "/Promotion/List";

	/**
	 * Created eagerly when the class loads, so getInstance only returns it.
	 */
	private static final CWebViewController instance = new CWebViewController();

	private CWebViewController() {
	};

	public static synchronized CWebViewController getInstance() {
		return instance;
	}

	/**
	 * Opens NOTICE_URL + "/Board/List?boardId=1" as a notice page; the event variant below uses
	 * boardId=2.
	 */
	public void showNewsWebViewWithNotice(Context mContext, int mMarketID) {
		startActivity(mContext, CoreConstants.BaseURL.NOTICE_URL
				+ NEWS_NOTICE_URL, WebViewType.WEBVIEW_TYPE_NOTICE);
	}

	public void showNewsWebViewWithEvent(Context mContext) {
		startActivity(mContext, CoreConstants.BaseURL.NOTICE_URL
				+ NEWS_EVENT_URL, WebViewType.WEBVIEW_TYPE_NOTICE);
	}

	public void showCoupon(Context mContext, int mPlatformID, String mUserKey,
			String mUserId, int mMarketID) {
		startActivity(mContext, CoreConstants.BaseURL.COUPON_URL
				+ COUPON_LIST_URL, WebViewType.WEBVIEW_TYPE_COUPON);
	}

	/**
	 * The banner URL is used as given, but the coupon type still makes startActivity attach
	 * encrypted coupon post data.
	 */
	public void showCouponWebViewForBanner(Context mContext, int mPlatformID,
			String mUserKey, String mUserId, String mUrl, int mMarketID) {
		startActivity(mContext, mUrl, WebViewType.WEBVIEW_TYPE_COUPON);
	}

	public void showNewsWebViewWithBanner(Context mContext, String mUrl) {
		startActivity(mContext, mUrl, WebViewType.WEBVIEW_TYPE_NOTICE);
	}

	/**
	 * If LinkUtils throws, isBrowserLink stays false and the URL opens inside the activity. The
	 * title falls back to "EVENT" through the three-argument startActivity.
	 */
	public void showWebPageWebView(Context mContext, String mUrl) {
		boolean isBrowserLink = false;
		try {
			isBrowserLink = LinkUtils.getInstance().isBrowserLink(mUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isBrowserLink)
			startNewActivity(mContext, mUrl);
		else
			startActivity(mContext, mUrl, WebViewType.WEBVIEW_TYPE_WEB_PAGE);
	}

	public void showWebPageWebView(Context mContext, String mUrl, String mTitle,
			int orientation) {
		boolean isBrowserLink = false;
		try {
			isBrowserLink = LinkUtils.getInstance().isBrowserLink(mUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isBrowserLink)
			startNewActivity(mContext, mUrl);
		else
			startActivity(mContext, mUrl,
					WebViewType.WEBVIEW_TYPE_WEB_PAGE, mTitle, orientation);
	}

	/**
	 * Same as the four-argument form, with the current orientation kept.
	 */
	public void showWebPageWebView(Context mContext, String mUrl, String mTitle) {
		showWebPageWebView(mContext, mUrl, mTitle,
				CWebViewController.NO_ORIENTATION_VALUE);
	}

	/**
	 * NEW_TASK is required because mContext may be a non-Activity context. A missing handler is
	 * only logged.
	 */
	private void startNewActivity(Context mContext, String url) {
		try {

			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(myIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers supply their own post data, so none of the generators run for my-info.
	 */
	public void showMyInfoWebView(Context mContext, String mUrl, String mTitle,
			String mPostData) {
		startActivity(mContext, mUrl, WebViewType.WEBVIEW_TYPE_MY_INFO,
				mTitle, mPostData, NO_ORIENTATION_VALUE);
	}

	public static void setLanguageName(Context mContext, String mLanguageName) {
		Common.setLanguageName(mContext, mLanguageName);
	}

	/**
	 * Default title "EVENT" and no orientation change. makeTitle displays that title only for the
	 * web-page and my-info types.
	 */
	private void startActivity(Context mContext, String mUrl, int mWebViewType) {
		startActivity(mContext, mUrl, mWebViewType, "EVENT",
				NO_ORIENTATION_VALUE);
	}

	/**
	 * Starts the activity directly with the offerwall type. URL, title, post data and orientation
	 * extras are all left unset.
	 */
	public void showOfferWall(Context mContext, int mPublishID,
			int mPlatformID, String mUserKey, String mUserID) {
		Intent intent = new Intent(mContext, CWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("webViewType", WebViewType.WEBVIEW_TYPE_OFFERWALL);
		intent.putExtra("publishid", mPublishID);
		intent.putExtra("platformid", mPlatformID);
		intent.putExtra("userkey", mUserKey);
		intent.putExtra("userid", mUserID);

		mContext.startActivity(intent);
	}

	private void startActivity(Context mContext, String mUrl, int mWebViewType,
			String mTitle, int mOrientation) {
		String mPostData = "";
		// Coupons get the encrypted JSON form, agreements the device form, and every other type
		// the query-style local data.
		if (mWebViewType == WebViewType.WEBVIEW_TYPE_COUPON)
			mPostData = makeLocalDataForCoupon(mContext);
		else if (mWebViewType == WebViewType.WEBVIEW_TYPE_AGREEMENT)
			mPostData = makePostDataForAgreement(mContext);
		else
			mPostData = makeLocalData(mContext);

		startActivity(mContext, mUrl, mWebViewType, mTitle, mPostData,
				mOrientation);
	}

	private void startActivity(Context mContext, String mUrl, int mWebViewType,
			String mTitle, String mPostData, int mOrientation) {
		Intent intent = new Intent();
		intent.setClass(mContext, CWebViewActivity.class);

		intent.putExtra("webViewType", mWebViewType);
		intent.putExtra("webViewUrl", mUrl);
		intent.putExtra("title", mTitle);
		intent.putExtra("postData", mPostData);

		// NEW_TASK lets non-Activity contexts launch it. CLEAR_TOP removes activities stacked
		// above an existing instance in that task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orientation", mOrientation);

		mContext.startActivity(intent);
	}

	/**
	 * Query-style fields that begin with "&", e.g. "&Gid=…&Ln=…&Mcnc=…&dk=…&osType=1&Mid=…", built
	 * from CoreConstants and StatusUtils.
	 */
	private String makeLocalData(Context mContext) {
		StatusUtils mStatusUtils = new StatusUtils(mContext);

		return "&Gid=" + CoreConstants.GAME_ID + "&Ln="
				+ mStatusUtils.getLanguageName() + "&Mcnc="
				+ mStatusUtils.getCarrierCode() + "&dk="
				+ mStatusUtils.getDeviceID() + "&osType=1" + "&Mid="
				+ CoreConstants.MARKET_ID;
	}

	/**
	 * Form-encoded device description: game id, device id, Build manufacturer, model and release,
	 * plus the literal os=Android.
	 */
	private String makePostDataForAgreement(Context mContext) {
		StatusUtils mStatusUtils = new StatusUtils(mContext);

		String data = "gid=" + CoreConstants.GAME_ID;
		data += "&duk=" + mStatusUtils.getDeviceID();
		data += "&mf=" + Build.MANUFACTURER;
		data += "&m=" + Build.MODEL;
		data += "&os=" + "Android";
		data += "&osv=" + Build.VERSION.RELEASE;

		return data;
	}

	/**
	 * Same scheme as the activity's offerwall data: JSON from paramsByJson is encrypted,
	 * URL-encoded and prefixed with "p=".
	 */
	private String makeLocalDataForCoupon(Context mContext) {
		String data = paramsByJson(mContext);
		Crypto crypto = new Crypto();
		String encrypted = crypto.encryptWebAESToString(data);
		try {
			encrypted = URLEncoder.encode(encrypted, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		data = "p=";
		data += encrypted;
		return data;
	}

	private String makeCurrentTime() {
		// 현재 날짜/시간 구하기
		Calendar cal = Calendar.getInstance();
		// 24-hour, zero-padded local time in the default locale and time zone.
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dFormat.format(cal.getTime());
	}

	/**
	 * Builds the coupon JSON with short keys (Gid, Ln, Mcnc, Dk, Pid, Uk, Uid, Duk, Dt, Mid) plus
	 * the world, server and character codes. Mid is sent as a string. A JSONException leaves the
	 * result empty.
	 */
	private String paramsByJson(Context mContext) {
		Log.e("date", makeCurrentTime());
		String data = "";
		StatusUtils mStatusUtils = new StatusUtils(mContext);
		String mDeviceID = mStatusUtils.getDeviceID();
		String UUID = Utils.getInstance().getUUID(mContext);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Gid", CoreConstants.GAME_ID);
			jsonObject.put("Ln", mStatusUtils.getLanguageName());
			jsonObject.put("Mcnc", mStatusUtils.getCarrierCode());
			jsonObject.put("Dk", mDeviceID);
			jsonObject.put("Pid", CoreConstants.PLATFORM_ID);
			jsonObject.put("Uk", CoreConstants.USER_KEY);
			jsonObject.put("Uid", CoreConstants.USER_ID);
			jsonObject.put("Duk", UUID);
			// makeCurrentTime is called again here, so this value can differ by a second from the
			// one logged above.
			jsonObject.put("Dt", makeCurrentTime());
			jsonObject.put("Mid", CoreConstants.MARKET_ID + "");
			jsonObject.put("worldCode", CoreConstants.WorldCode);
			jsonObject.put("serverCode", CoreConstants.ServerCode);
			jsonObject.put("charKey", CoreConstants.CharKey);

			data = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
