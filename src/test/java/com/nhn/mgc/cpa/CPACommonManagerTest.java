/*
 * Tests CPACommonManager's handling of a benefit result, the SDK info header built by CPASDKInfo,
 * and the goal URL chosen by login state. handle() passes a query and a result code to the manager
 * and returns what the listener stored. On success that is the cpaResult text; on error it is
 * "code:description".
 */
package com.nhn.mgc.cpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.nhn.mgc.cpa.common.result.CPAErrorResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPACommonManagerTest {

	/**
	 * This one-slot array lets the anonymous listener hand its result back. It is never reset, so
	 * a call that reaches neither onSuccess nor onError returns the previous value.
	 */
	private final Object[] mGot = new Object[1];

	private final CPACommonEventListener mListener = new CPACommonEventListener() {
		public void onSuccess(Bundle bundle) {
			mGot[0] = bundle.getString("cpaResult");
		}

		public void onCancel() {
		}

		public void onError(CPAErrorResult error) {
			mGot[0] = error.getCode() + ":" + error.getDescription();
		}
	};

	private Object handle(String query, String code) {
		CPACommonManager.getInstance().handlingCPABenefitResult(Uri.parse("galtevel://cpa?" + query), code, mListener);
		return mGot[0];
	}

	@Test
	public void successGivesTheMileageOrCouponMessage() {
		// Code "0" is success, and the message then depends on cpaType.
		assertEquals("축하합니다. 마일리지가 지급되었습니다.", handle("cpaId=1&cpaType=MILEAGE", "0"));
		assertEquals("축하합니다. 쿠폰이 지급되었습니다.", handle("cpaId=1&cpaType=COUPON", "0"));
	}

	@Test
	public void errorAndEmptyCodesGiveAnErrorResult() {
		assertEquals("106:이미 혜택을 받으셨습니다", handle("cpaId=1", "106"));
		// An unknown code such as 12345 maps to 999, and an empty code maps to 105.
		assertEquals("999:알 수 없는 오류가 발생했습니다", handle("cpaId=1", "12345"));
		assertEquals("105:파라미터가 유효하지 않습니다", handle("cpaId=1", ""));
	}

	@Test
	public void sdkInfoHeaderCarriesTheLatestAppCodeAndSdkType() {
		// The header is first read before any initailize. The asserts below check that each later
		// initailize replaces both appCode and sdkType.
		CPASDKInfo.getSDKInfoHeader();
		CPASDKInfo.initailize("app1", "GALTEVEL");
		String header = CPASDKInfo.getWebViewHeaderMap("").get(CPASDKInfo.SDK_INFO_HEADER_KEY);
		assertTrue(header, header.contains("appCode=\"app1\"") && header.contains("sdkType=\"GALTEVEL\""));
		CPASDKInfo.initailize("app2", "UNITY");
		header = CPASDKInfo.getSDKInfoHeader();
		assertTrue(header, header.contains("appCode=\"app2\"") && header.contains("sdkType=\"UNITY\""));
	}

	@Test
	public void urlsFollowTheCallersLogin() {
		final boolean[] login = { false };
		CPACommonManager.initailize(new CPACommonInterface() {
			public boolean islogin() {
				return login[0];
			}

			public void doLogin(CPACommonEventListener listener) {
			}

			public String isRedirectCPAPutHeader(Activity activity, WebView webView, String url) {
				return url;
			}
		});
		// The interface is asked on each call: the URL is empty while logged out and becomes the
		// goal path once login[0] flips.
		assertEquals("", CPACommonManager.getInstance().getCPAGoalUrlAccordingToLogin());
		login[0] = true;
		assertEquals("/cpa/CPARequestForGoal.nhn", CPACommonManager.getInstance().getCPAGoalUrlAccordingToLogin());
	}
}
