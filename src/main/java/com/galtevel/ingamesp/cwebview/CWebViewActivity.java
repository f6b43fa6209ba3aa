/*
 * Hosts a full-screen WebView for notice, coupon, web page, my-info, agreement and offerwall
 * content, set up from the extras of the launching intent. onCreate reads the type, orientation,
 * URL, title and post data, and builds encrypted post data itself for the offerwall. It then
 * creates the progress dialog before the WebView, because the chrome client shows and dismisses
 * that dialog while pages load. Every type except agreement gets a scaled title bar with a close
 * button above the WebView. Link taps go through CustomWebViewClient, or through
 * OfferWallWebViewClient plus a JavaScript bridge for the offerwall, and end up in the WebView, in
 * an external app, or in finishing the activity.
 */
package com.galtevel.ingamesp.cwebview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.GaltevelInGameSPConstants;
import com.galtevel.ingamesp.cwebview.option.WebViewType;
import com.galtevel.ingamesp.util.CommonUtils;
import com.galtevel.ingamesp.util.LinkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CWebViewActivity extends GaltevelActivity {
	// WebView Width/Height (720 * 1280 , 1280 * 720)
	private final float[] VIEW_SIZE_PORTRAIT = { 720f, 1280f };
	private final float[] VIEW_SIZE_LANDSCAPE = { 1280f, 720f };

	/**
	 * Title bar height in reference pixels. makeTitleBar multiplies it by the screen-height ratio,
	 * so a 1920-pixel-tall portrait screen gives 88 * 1.5 = 132 px.
	 */
	private final int TITLE_BAR_HEIGHT = 88;
	/**
	 * Asset folder prefix that getAssets() resolves for the close button image.
	 */
	private final static String ImagePath = "galtevel/ingamesp/image/";

	/**
	 * Static, so it is shared by every instance. onCreate sets it from the intent, and
	 * makeTitleBar, makeTitle and onBackPressed read it later.
	 */
	private static int mWebViewType = WebViewType.WEBVIEW_TYPE_NOTICE;
	/**
	 * Target of the single load in initWebView. For the offerwall it is the fixed base URL and
	 * ignores the intent.
	 */
	private static String mUrl = "";
	/**
	 * Shown only for web-page and my-info types, through makeTitle. It stays "" for the offerwall.
	 */
	private String mTitle = "";

	private ProgressDialog mProgressDialog;
	private LinearLayout mMainLayout;
	private WebView mWebView;

	/**
	 * Kept as a field so onDestroy can recycle it. It stays null when no title bar is built or the
	 * asset fails to load.
	 */
	private Bitmap mCloseXBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Vertical root: initWebView stacks the optional title bar on top and the WebView below
		// it.
		mMainLayout = new LinearLayout(getApplicationContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mMainLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Intent intent = getIntent();

		/*********************************************************************
		 * Set Oriention
		 *********************************************************************/
		mWebViewType = intent.getIntExtra("webViewType", WebViewType.WEBVIEW_TYPE_NOTICE);

		// -1001 means "keep the current orientation", so setRequestedOrientation is skipped unless
		// the caller passed a real value.
		int orientation = intent.getIntExtra("orientation",
				CWebViewController.NO_ORIENTATION_VALUE);
		if (orientation != CWebViewController.NO_ORIENTATION_VALUE)
			setRequestedOrientation(orientation);

		String postData;
		// The offerwall ignores the postData, webViewUrl and title extras and builds its own
		// request instead.
		if (mWebViewType == WebViewType.WEBVIEW_TYPE_OFFERWALL) {
			postData = makeOfferWallPostData();
			mUrl = CoreConstants.BaseURL.OFFER_WALL_URL;
		} else {
			postData = intent.getStringExtra("postData");
			mUrl = intent.getStringExtra("webViewUrl");
			mTitle = intent.getStringExtra("title");
		}

		// Must come before initWebView, because the chrome client may call show() as soon as the
		// first load starts.
		initProgressDialog();
		initWebView(mWebViewType, postData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The WebView is detached from the layout before destroy(), which expects a WebView that
		// is no longer in a window.
		mMainLayout.removeView(mWebView);
		mWebView.destroy();

		// recycle() frees the bitmap's pixel memory. The null check covers agreement pages, which
		// build no title bar, and a failed asset load.
		if (mCloseXBitmap != null)
			mCloseXBitmap.recycle();

		mCloseXBitmap = null;
	}

	/**
	 * Builds the WebView, attaches the client and bridge that match the type, adds it under the
	 * title bar, and starts the one initial request.
	 */
	private void initWebView(int webViewType, String postData) {
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		// Set Script Bridge and WebViewClient
		if (webViewType == WebViewType.WEBVIEW_TYPE_OFFERWALL) {
			// Exposes the bridge to page script as the global object "galtevel", so the offerwall
			// page can call galtevel.CloseWeb().
			mWebView.addJavascriptInterface(new OfferWallScriptBridge(),
					"galtevel");
			mWebView.setWebViewClient(new OfferWallWebViewClient());
		} else
			mWebView.setWebViewClient(new CustomWebViewClient());

		// Set TitleBar and WebView to MainLayout
		if (mWebViewType != WebViewType.WEBVIEW_TYPE_AGREEMENT)
			mMainLayout.addView(makeTitleBar());

		mMainLayout.addView(mWebView);

		CLog.e("", mUrl);
		if (postData != null)
			CLog.e("", postData);

		// Only the WEB_PAGE type uses a plain GET. Every other type POSTs postData, converted to
		// bytes by EncodingUtils, to mUrl.
		if (webViewType == WebViewType.WEBVIEW_TYPE_WEB_PAGE)
			mWebView.loadUrl(mUrl);
		else
			mWebView.postUrl(mUrl, EncodingUtils.getBytes(postData, "BASE64"));
	}

	
	
	/**
	 * Packs publisher, platform, user, device, language, carrier and world/server/character codes
	 * into JSON, encrypts it with Crypto.encryptWebAESToString, URL-encodes it, and returns
	 * "p=<encoded>". If a JSONException occurs, data stays empty and that is what gets encrypted.
	 */
	private String makeOfferWallPostData() {
		String data = "";
		StatusUtils mStatusUtils = new StatusUtils(this);

		String DeviceID = mStatusUtils.getDeviceID();
		String UUID = Utils.getInstance().getUUID(CWebViewActivity.this);

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("PublishID", CoreConstants.PUBLISH_ID);
			jsonObject.put("PlatformID", CoreConstants.PLATFORM_ID);
			jsonObject.put("UserKey", CoreConstants.USER_KEY);
			jsonObject.put("UUID", UUID);
			jsonObject.put("DeviceID", DeviceID);
			jsonObject.put("UserID", CoreConstants.USER_ID);
			jsonObject.put("Ln", mStatusUtils.getLanguageName());
			jsonObject.put("Mcnc", mStatusUtils.getCarrierCode());
			jsonObject.put("worldCode", CoreConstants.WorldCode);
			jsonObject.put("serverCode", CoreConstants.ServerCode);
			jsonObject.put("charKey", CoreConstants.CharKey);

			data = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Crypto crypto = new Crypto();
		String encrypted = crypto.encryptWebAESToString(data);
		try {
			// URL-encoding keeps characters such as '+', '&' or '=' inside the encrypted string as
			// one form value. UTF-8 is always supported, so the catch only logs.
			encrypted = URLEncoder.encode(encrypted, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		data = "p=";
		data += encrypted;

		return data;
	}

	/**
	 * Cancelable, so the user can dismiss it with back while a page is still loading.
	 * CustomWebChromeClient shows and dismisses it.
	 */
	private void initProgressDialog() {
		// send request dialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(true);
	}

	// Title bar scaled against the 720x1280 reference size
	private RelativeLayout makeTitleBar() {
		final int mOritention = getResources().getConfiguration().orientation;
		DisplayMetrics mDisplayMertrics = getResources().getDisplayMetrics();
		boolean mIsLandscape = (mOritention == Configuration.ORIENTATION_LANDSCAPE);
		float[] mScreenSize = new float[] { mDisplayMertrics.widthPixels,
				mDisplayMertrics.heightPixels };

		// Ratios compare the real screen with the reference size for the current orientation. A
		// 1440x2560 portrait screen gives 2560 / 1280 = 2.0, and every size below uses this height
		// ratio.
		float mHeightRatio = 0, mWidthRatio = 0;

		// index 0 is width, index 1 is height
		if (mIsLandscape) {
			mHeightRatio = mScreenSize[1]
					/ VIEW_SIZE_LANDSCAPE[1];
			mWidthRatio = mScreenSize[0]
					/ VIEW_SIZE_LANDSCAPE[0];
		} else {
			mHeightRatio = mScreenSize[1]
					/ VIEW_SIZE_PORTRAIT[1];
			mWidthRatio = mScreenSize[0]
					/ VIEW_SIZE_PORTRAIT[0];
		}

		// WebView Title Bar
		RelativeLayout titlebarLayout = new RelativeLayout(
				getApplicationContext());
		titlebarLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtils
						.roundInt(TITLE_BAR_HEIGHT * mHeightRatio)));
		titlebarLayout.setBackgroundColor(GaltevelInGameSPConstants.WhiteColor);

		// Close X button
		try {
			// If the asset cannot be read, the exception is only logged and the ImageView gets a
			// null bitmap: it shows nothing but still responds to taps.
			mCloseXBitmap = CommonUtils.getBitmapFromAsset(getAssets(), ImagePath
					+ "close_x_btn.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView imgBtnClose = new ImageView(getApplicationContext());
		// Close button is 43x43 reference px, 18 from the right and 21 from the top. At ratio 2.0
		// that is 86x86 with margins 36 and 42.
		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(
				CommonUtils.roundInt(43 * mHeightRatio),
				CommonUtils.roundInt(43 * mHeightRatio));
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpClose.rightMargin = CommonUtils.roundInt(18 * mHeightRatio);
		lpClose.topMargin = CommonUtils.roundInt(21 * mHeightRatio);
		imgBtnClose.setLayoutParams(lpClose);
		imgBtnClose.setImageBitmap(mCloseXBitmap);
		// Close Button Listener
		imgBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole activity regardless of WebView history, unlike the back key.
				finish();
			}
		});

		// Title text
		TextView tvTitle = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(lpTitle);
		tvTitle.setText(makeTitle(mWebViewType));

		// Sized in raw pixels so the text follows the same ratio rather than the user's font
		// scale. 50 reference px becomes 100 px at ratio 2.0.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * mHeightRatio);
		tvTitle.setPadding(0, 0, 0, 0);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTypeface(null, Typeface.BOLD);
		tvTitle.setTextColor(GaltevelInGameSPConstants.BlueColor);

		// Title Bar Line View
		titlebarLayout.addView(tvTitle);
		titlebarLayout.addView(imgBtnClose);
		titlebarLayout.addView(makeLineView(CommonUtils
				.roundInt(2 * mHeightRatio)));

		return titlebarLayout;
	}

	// Make webview title String
	private String makeTitle(int mWebViewType) {
		String titleName = "";
		switch (mWebViewType) {
		case WebViewType.WEBVIEW_TYPE_NOTICE:
			titleName = "NEWS";
			break;

		case WebViewType.WEBVIEW_TYPE_WEB_PAGE:
		case WebViewType.WEBVIEW_TYPE_MY_INFO:
			titleName = mTitle;
			break;

		case WebViewType.WEBVIEW_TYPE_COUPON:
			titleName = "COUPON";
			break;

		case WebViewType.WEBVIEW_TYPE_OFFERWALL:

			 // The Korean title is used only when the language stored through Common is exactly
			 // "ko".
			 if ("ko".equals(Common.getLanguageName(CWebViewActivity.this))) {
				 titleName = "무료충전소";
			} else {
				titleName = "OFFERWALL";
			}

			break;

		default:
			break;
		}
		return titleName;
	}

	/**
	 * Full-width divider of the given pixel height, pinned to the bottom of its RelativeLayout
	 * parent.
	 */
	private View makeLineView(int height) {
		RelativeLayout.LayoutParams lpLineView = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		lpLineView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		View lineView = new View(getApplicationContext());
		lineView.setLayoutParams(lpLineView);
		lineView.setBackgroundColor(GaltevelInGameSPConstants.BlueColor);
		return lineView;
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW. NEW_TASK is added, and a failure such as
	 * ActivityNotFoundException is only logged.
	 */
	private void startWebActivity(String url) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************************************
	 * onBackPressed
	 *********************************************************************/
	@Override
	public void onBackPressed() {
		// The agreement type ignores the back key. Other types first step back through WebView
		// history and close only when there is none left.
		if (mWebViewType != WebViewType.WEBVIEW_TYPE_AGREEMENT) {
			if (mWebView.canGoBack())
				mWebView.goBack();
			else
				super.onBackPressed();
		}
	}

	/*********************************************************************
	 * Web View Listener
	 *********************************************************************/
	// WebView ChromClient
	private class CustomWebChromeClient extends WebChromeClient {
		/**
		 * Shows the dialog while progress is below 15 and hides it at 100; values from 15 to 99
		 * leave it as it is. isFinishing() avoids touching a dialog whose window is going away.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress < 15) {
				if (!isFinishing() && mProgressDialog != null
						&& !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} else if (newProgress == 100) {
				if (!isFinishing() && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		}

		/**
		 * Returning true means the page's alert is handled here. The dialog cannot be cancelled,
		 * so the only exit is OK, which calls confirm() and unblocks the script waiting on the
		 * alert.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(CWebViewActivity.this)
					.setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("OK",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create()
					.show();
			return true;
		}

		/**
		 * OK resolves the page's confirm() as true through result.confirm(), and Cancel resolves
		 * it as false through result.cancel(). Cancelling outside the dialog is disabled, so one
		 * of these always runs.
		 */
		public boolean onJsConfirm(WebView view, String url,
				String message, final JsResult result) {
			new AlertDialog.Builder(CWebViewActivity.this)
					.setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									result.cancel();
								}
							}).setCancelable(false).create()
					.show();
			return true;
		}
	}

	// WebViewClient
	private class CustomWebViewClient extends WebViewClient {
		/**
		 * Always returns true, so the WebView never navigates by itself and only the explicit
		 * loadUrl calls load anything. If LinkUtils throws, or flags a browser link, or the URL
		 * ends in txt, pdf, png, jpg or apk, the URL goes to an external app; ".../guide.pdf"
		 * opens outside. Other http(s) URLs load in place, "closeweb" in any case finishes, and
		 * any other scheme goes external.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isBrowserLink = false;

			try {
				isBrowserLink = LinkUtils.getInstance().isBrowserLink(url);
			} catch (Exception e) {
				e.printStackTrace();
				startWebActivity(url);
				return true;
			}

			if (isBrowserLink || url.endsWith("txt") || url.endsWith("pdf")
					|| url.endsWith("png") || url.endsWith("jpg")
					|| url.endsWith("apk")) {
				startWebActivity(url);
			} else {

				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					if (url.toLowerCase().startsWith("closeweb")) {
						finish();
					} else
						startWebActivity(url);
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with error.html from the assets, filling its two
			// placeholders from Text.values before loading it as UTF-8 HTML with no base URL.
			super.onReceivedError(view, errorCode, description, failingUrl);

			CLog.e("", "");
			String mErrorHtml = "";
			mErrorHtml = CommonUtils.getTextFromAsset(getAssets(),
					"galtevel/ingamesp/html/error.html");

			mErrorHtml = mErrorHtml.replace("[ERROR_PAGE_1]",
					Text.values[54]);
			mErrorHtml = mErrorHtml.replace("[ERROR_PAGE_2]",
					Text.values[55]);

			mWebView.loadDataWithBaseURL(null, mErrorHtml, "text/html",
					"utf-8", null);
		}

	}

	private class OfferWallScriptBridge {

		@JavascriptInterface
		public void CloseWeb() {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			finish();
		}

	}

	/*********************************************************************
	 * WebViewClient
	 *********************************************************************/
	private class OfferWallWebViewClient extends CustomWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CLog.d("", "URL=" + url);
			String galtevelPKG = LinkUtils.getInstance().getGaltevelPKG(url);
			if (url.startsWith("closeweb://") || url.startsWith("CloseWeb://")) {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				finish();
			}

			else if (galtevelPKG != null) {
				if (LinkUtils.getInstance().isRunningApp(
						CWebViewActivity.this, galtevelPKG)) {
					// Runs a script function in the current page instead of navigating, leaving
					// that page to report that the app is already running.
					view.loadUrl("javascript:aleadyRunning()");
				} else if (!LinkUtils.getInstance().startApp(
						CWebViewActivity.this, galtevelPKG)) {
					if (!LinkUtils.getInstance().startMarketActivity(
							CWebViewActivity.this, url)) {
						boolean isBrowserLink = false;
						try {
							isBrowserLink = LinkUtils.getInstance()
									.isBrowserLink(url);

						} catch (Exception e) {
							e.printStackTrace();
							startWebActivity(url);
							return true;
						}
						if (isBrowserLink) {
							startWebActivity(url);
						} else
							view.loadUrl(url);
					}
				}
			} else if (!LinkUtils.getInstance().startMarketActivity(
					CWebViewActivity.this, url)) {
				boolean isBrowserLink = false;
				try {
					isBrowserLink = LinkUtils.getInstance().isBrowserLink(url);
				} catch (Exception e) {
					e.printStackTrace();
					startWebActivity(url);
					return true;
				}

				if (isBrowserLink) {
					startWebActivity(url);
				} else
					view.loadUrl(url);
			}

			return true;
		}
	}
}
