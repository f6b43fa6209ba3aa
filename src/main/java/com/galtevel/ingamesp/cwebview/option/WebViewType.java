/*
 * Integer codes for the kinds of web view page, plus the string keys under which the type, URL,
 * title, game id and post data travel in a bundle.
 */
package com.galtevel.ingamesp.cwebview.option;

public class WebViewType {
	public static final int WEBVIEW_TYPE_AGREEMENT = 0;
	public static final int WEBVIEW_TYPE_NOTICE = 1;
	public static final int WEBVIEW_TYPE_WEB_PAGE = 2;
	public static final int WEBVIEW_TYPE_COUPON = 3;
	public static final int WEBVIEW_TYPE_OFFERWALL = 4;
	public static final int WEBVIEW_TYPE_MY_INFO = 5;
	
	/**
	 * Keys for bundle extras; sender and receiver must use these same strings.
	 */
	public final static String BUNDLE_EXTRA_NAME_WEBVIEW_TYPE = "webViewType";
	public final static String BUNDLE_EXTRA_NAME_URL = "webViewUrl";
	public final static String BUNDLE_EXTRA_NAME_TITLE = "title";
	public final static String BUNDLE_EXTRA_NAME_GAME_ID = "gameId";
	public static final String BUNDLE_EXTRA_NAME_POST_DATA = "postData";
}
