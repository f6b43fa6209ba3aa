package com.nhn.mgc.cpa;

import android.app.Activity;
import android.webkit.WebView;

/**
 * These are hooks supplied by the host SDK. Pass the implementation to CPACommonManager.initailize
 * before calling any login-dependent method.
 */
public interface CPACommonInterface {

	/**
	 * 현재 로그인 되어 있는지 여부
	 * 
	 * @return 로그인 여부
	 */
	public abstract boolean islogin();

	/**
	 * 로그인이 필요할 때 호출되는 인터페이스. 로그인 결과는 전달된 리스너로 받는다.
	 */
	public abstract void doLogin(CPACommonEventListener commonEventListener);

	/**
	 * 각 sdk에서 override 되어, 각 sdk 의 webview 마다 다른 header parameter 처리가 필요할 경우 정의
	 * @param activity 현재의 activity
	 * @param webView  header 값을 설정할 webview
	 * @param url      parameter 값을 확인할 url
	 * @return 변경된 URL
	 * @throws Exception
	 */
	String isRedirectCPAPutHeader(Activity activity, WebView webView, String url) throws Exception;
}
