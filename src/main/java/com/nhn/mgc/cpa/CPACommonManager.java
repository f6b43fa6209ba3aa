/*
 * Maps login state and CPA web URLs to request paths, and turns a CPA result code plus a redirect
 * URI into a listener callback. The login checks call the static interface stored by initailize,
 * so initailize must run before the URL methods. handlingCPABenefitResult reads the reward fields
 * from the URI only when the code is "0". It then passes them to handlingCPAResult, which calls
 * either onSuccess or onError.
 */
package com.nhn.mgc.cpa;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.mgc.cpa.common.config.CPAConfig;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;
import com.nhn.mgc.cpa.common.result.CPAIssueResult;

public class CPACommonManager {

	/**
	 * cpa 최초로그인 보상을 위한 url
	 */
	private final static String CPA_REQUEST_FOR_LOGIN_URL = "/cpa/CPARequestForLogin.nhn";

	/**
	 * cpa 목표달성 보상을 위한 url
	 */
	public final static String CPA_REQUEST_FOR_GOAL_URL = "/cpa/CPARequestForGoal.nhn";

	/**
	 * nid 사용자 로그인 레벨 설정 후, 특정url로 리다이렉트
	 */
	public final static String REQUEST_FOR_LOGIN_URL = "https://nid.naver.com/nidlogin.login?svctype=262144&url=";

	public final static String CPA_TYPE_LOGIN = "LOGIN";
	public final static String CPA_TYPE_GOAL = "API";

	public final static String NOT_URL = "";

	private static final String CPA_RESULTCODE_SUCCESS = "0";
	private static final String MILEAGE_TYPE = "MILEAGE";
	private static final String COUPON_TYPE = "COUPON";
	/**
	 * Shared by every caller through static state; calling initailize again replaces it for all of
	 * them.
	 */
	private static CPACommonInterface cpaCommonInterface;

	private static CPACommonManager instance;

	public static void initailize(CPACommonInterface cpaCommonImpl) {
		cpaCommonInterface = cpaCommonImpl;
	}

	/**
	 * Lazily creates a single instance; locking on the class object keeps two threads from each
	 * creating one.
	 */
	public static CPACommonManager getInstance() {
		synchronized (CPACommonManager.class) {
			if (instance == null) {
				instance = new CPACommonManager();
			}
			return instance;
		}
	}

	/**
	 * 로그인정보 여부에 따라 url mapping 처리
	 * 
	 * @return
	 */
	public String getCPALoginUrlAccordingToLogin() {

		// Starts as the empty NOT_URL, so a logged-out user gets "" instead of a path.
		String url = CPACommonManager.NOT_URL;

		if (cpaCommonInterface.islogin()) {
			url = CPACommonManager.CPA_REQUEST_FOR_LOGIN_URL;
		}
		return url;
	}

	/**
	 * 로그인정보 여부에 따라 url mapping 처리
	 * 
	 * @return
	 */
	public String getCPAGoalUrlAccordingToLogin() {

		String url = CPACommonManager.NOT_URL;

		if (cpaCommonInterface.islogin()) {

			url = CPACommonManager.CPA_REQUEST_FOR_GOAL_URL;
		}
		return url;
	}

	public void handlingCPABenefitResult(Uri uri, String errorCode, CPACommonEventListener commonEventListener) {

		CPAIssueResult cpaResult = null;
		// Only a code of exactly "0" gets the URI parsed; any other code leaves cpaResult null,
		// and the error paths of handlingCPAResult never read it.
		if (TextUtils.equals(errorCode, CPACommonManager.CPA_RESULTCODE_SUCCESS)) {
			cpaResult = getCpaResult(uri);
		}

		handlingCPAResult(errorCode, cpaResult, commonEventListener);
	}

	private void handlingCPAResult(String resultCode, CPAIssueResult cpaIssueResult, CPACommonEventListener commonEventListener) {

		// A null or empty code becomes INVALID_PARAMETER ("105") without any lookup.
		if (TextUtils.isEmpty(resultCode)) {
			CPAErrorResult errorResult = CPAErrorResult.newInstance(CPAResultTypeCode.INVALID_PARAMETER.getCode(),
					CPAResultTypeCode.INVALID_PARAMETER.getDescription());
			commonEventListener.onError(errorResult);

		} else {
			// Unlisted codes come back as UNKNOWN_ERROR, so "42" produces an error with code
			// "999".
			CPAResultTypeCode cpaResultTypeCode = CPAResultTypeCode.getCpaTypeCode(resultCode);
			if (cpaResultTypeCode == CPAResultTypeCode.SUCCESS) {
				Bundle bundle = new Bundle();
				String resultMessage = "";

				// A cpaType other than MILEAGE or COUPON still reaches onSuccess, with an empty
				// message under the key cpaResult.
				if (cpaIssueResult.getCpaType().equals(MILEAGE_TYPE)) {
					resultMessage = "축하합니다. 마일리지가 지급되었습니다.";
				} else if (cpaIssueResult.getCpaType().equals(COUPON_TYPE)) {
					resultMessage = "축하합니다. 쿠폰이 지급되었습니다.";
				}

				bundle.putString("cpaResult", resultMessage);
				commonEventListener.onSuccess(bundle);

			} else {
				CPAErrorResult errorResult = CPAErrorResult.newInstance(cpaResultTypeCode.getCode(), cpaResultTypeCode.getDescription());
				commonEventListener.onError(errorResult);
			}

		}
	}

	private CPAIssueResult getCpaResult(Uri uri) {
		// Uri.getQueryParameter returns null for an absent parameter, so missing fields reach
		// CPAIssueResult as null.
		String cpaId = uri.getQueryParameter("cpaId");
		String appId = uri.getQueryParameter("appId");
		String givenAmount = uri.getQueryParameter("givenAmount");
		String cpaType = uri.getQueryParameter("cpaType");
		String cpaUsageType = uri.getQueryParameter("cpaUsageType");
		String cpaTitle = uri.getQueryParameter("cpaTitle");
		String cpaSummary = uri.getQueryParameter("cpaSummary");

		return new CPAIssueResult(cpaId, appId, givenAmount, cpaType, cpaUsageType, cpaTitle, cpaSummary);
	}

	/**
	 * cpa 웹 호출의 처리결과 전달을 위한 action의 반환된 url의 mapping
	 * 
	 * @param cpaWebUrl
	 * @return
	 */
	public String getUrlAccordingToCpaWebUrl(String cpaWebUrl) {

		String url = NOT_URL;

		CPAWebToUrlHost cpaWebToUrlHost = CPAWebToUrlHost.getByCpaWebToUrl(cpaWebUrl);

		if (cpaWebToUrlHost != null) {

			// The profile URL is an app-scheme link and is returned unchanged; every other match
			// is a path joined to the configured web host, so a giveCPARequestForGoal match yields
			// the host followed by "/cpa/giveCPARequestForGoal.nhn".
			if (cpaWebToUrlHost == CPAWebToUrlHost.PROFILE_SAVE_FINISH) {
				url = cpaWebToUrlHost.getUrl();
			} else {

				String webHost = CPAConfig.getInstance().getWebHost();
				url = webHost + cpaWebToUrlHost.getUrl();

			}

		}

		return url;
	}
}
