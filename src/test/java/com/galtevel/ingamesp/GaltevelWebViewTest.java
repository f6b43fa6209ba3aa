/*
 * Robolectric tests for the InGameSP web screens. The PostingWebView shadow records what postUrl
 * was given, while loadUrl is read from Robolectric's own shadow record. Each test calls a show
 * method and opens the CWebViewActivity the game started, checking its webViewType: the tests
 * expect 1 for notice, 2 for plain and VIP pages, 3 for coupon and 4 for the offer wall. They then
 * compare the URL, the posted form data or the loaded URL. decrypt unpacks the encrypted p= form
 * field that the coupon and offer-wall posts carry.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.cwebview.CWebViewActivity;
import com.galtevel.sdk.GaltevelSDK.InGameSP;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaltevelWebViewTest.PostingWebView.class)
public class GaltevelWebViewTest extends InGameTestBase {

	/** Keeps what a WebView was asked to post (Robolectric's WebView loads nothing). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * These fields are static, so they hold the last postUrl call of any WebView; open()
		 * clears sUrl before each activity is built so a URL from an earlier screen cannot pass,
		 * but sData is not cleared.
		 */
		static String sUrl;
		static String sData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			sUrl = url;
			// The posted bytes are decoded as UTF-8 so tests can compare them as plain form text.
			sData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void noticeWebViewPostsTheGameData() throws Exception {
		InGameSP.showNoticeWebView();
		Intent intent = open(1);
		assertEquals(CoreConstants.BaseURL.NOTICE_URL + "/Board/List?boardId=1", PostingWebView.sUrl);
		StatusUtils status = new StatusUtils(mGame);
		// The notice form data starts with & and carries Gid 12 and Mid 5 from the base setup,
		// plus the language, carrier, device id and osType 1; the same string must also travel in
		// the intent's postData extra.
		assertEquals("&Gid=12&Ln=" + status.getLanguageName() + "&Mcnc=" + status.getCarrierCode() + "&dk="
				+ status.getDeviceID() + "&osType=1&Mid=5", PostingWebView.sData);
		assertEquals(PostingWebView.sData, intent.getStringExtra("postData"));
	}

	@Test
	public void noticeIsSkippedOnceWhenNotWantedAtStart() throws Exception {
		// With IsNoticeVisibleOnAppStarted false, only the first showNoticeWebView is skipped; the
		// second opens the notice screen.
		CoreConstants.IsNoticeVisibleOnAppStarted = false;
		InGameSP.showNoticeWebView();
		assertNull(shadowOf(mGame).getNextStartedActivity());
		InGameSP.showNoticeWebView();
		open(1);
	}

	@Test
	public void webViewLoadsTheUrlWithOrWithoutTitleAndBrowserLinksGoOut() throws Exception {
		String page = mServer.getRoot() + "/notice/Board/List?boardId=9";
		InGameSP.showWebView(page);
		open(2);
		assertEquals(page, shadowOf(webView()).getLastLoadedUrl());

		InGameSP.showWebViewWithTitle(page, "EVENTS");
		assertEquals("EVENTS", open(2).getStringExtra("title"));
		assertEquals(page, shadowOf(webView()).getLastLoadedUrl());

		// A URL containing browser=true must not open the in-game screen; it goes out as an
		// ACTION_VIEW intent carrying the URL unchanged.
		InGameSP.showWebViewWithTitle(page + "&browser=true", "EVENTS");
		Intent browser = shadowOf(mGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page + "&browser=true", browser.getDataString());
	}

	@Test
	public void couponPostsTheEncryptedUser() throws Exception {
		CoreConstants.USER_KEY = "u-3";
		CoreConstants.USER_ID = "luna";
		InGameSP.showCouponWebView();
		open(3);
		assertEquals(CoreConstants.BaseURL.COUPON_URL + "/Promotion/List", PostingWebView.sUrl);
		JSONObject p = decrypt(PostingWebView.sData);
		assertEquals("u-3/luna/12/5", p.getString("Uk") + "/" + p.getString("Uid") + "/" + p.getInt("Gid") + "/" + p.getString("Mid"));
	}

	@Test
	public void vipWebViewLoadsTheUsersVipPage() throws Exception {
		CoreConstants.USER_KEY = "u-4";
		InGameSP.showVipWebView();
		assertEquals("VIP", open(2).getStringExtra("title"));
		// The VIP page is loaded with loadUrl, not posted; its query carries the game id, the user
		// key as Uno, the carrier and language en.
		assertEquals(CoreConstants.BaseURL.VIP_URL + "?GID=12&Uno=u-4&Mcnc=" + new StatusUtils(mGame).getCarrierCode() + "&LN=en",
				shadowOf(webView()).getLastLoadedUrl());
	}

	@Test
	public void offerWallPostsTheEncryptedUser() throws Exception {
		CoreConstants.USER_KEY = "u-5";
		CoreConstants.USER_ID = "luna";
		InGameSP.showOfferWall();
		Intent intent = open(4);
		// The offer wall passes the user key as the userkey extra and posts PublishID 2 and
		// PlatformID 3 from the base setup with the user's key and id.
		assertEquals("u-5", intent.getStringExtra("userkey"));
		assertEquals(CoreConstants.BaseURL.OFFER_WALL_URL, PostingWebView.sUrl);
		JSONObject p = decrypt(PostingWebView.sData);
		assertEquals("2/3/u-5/luna", p.getInt("PublishID") + "/" + p.getInt("PlatformID") + "/" + p.getString("UserKey") + "/" + p.getString("UserID"));
	}

	@Test
	public void couponVipAndOfferWallNeedAUserKey() {
		// Both a null and an empty user key are tried; none of the six calls may start an
		// activity, because getNextStartedActivity would return the first one queued.
		for (String key : new String[] { null, "" }) {
			CoreConstants.USER_KEY = key;
			InGameSP.showCouponWebView();
			InGameSP.showVipWebView();
			InGameSP.showOfferWall();
		}
		assertNull(shadowOf(mGame).getNextStartedActivity());
	}

	/**
	 * The last activity built by open(); webView() reads its views.
	 */
	private CWebViewActivity mWebActivity;

	/** Opens the CWebViewActivity the game started, checking its type. */
	private Intent open(int type) {
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(CWebViewActivity.class.getName(), intent.getComponent().getClassName());
		// -1 is returned when the intent has no webViewType extra, so a missing type fails the
		// check.
		assertEquals(type, intent.getIntExtra("webViewType", -1));
		PostingWebView.sUrl = null;
		mWebActivity = Robolectric.buildActivity(CWebViewActivity.class, intent).setup().get();
		return intent;
	}

	private WebView webView() {
		// The activity's root view is the first child of the content frame, and its last child
		// must be the WebView; the assert fails otherwise.
		ViewGroup main = (ViewGroup) ((ViewGroup) mWebActivity.findViewById(android.R.id.content)).getChildAt(0);
		View last = main.getChildAt(main.getChildCount() - 1);
		assertTrue(last instanceof WebView);
		return (WebView) last;
	}

	private static JSONObject decrypt(String postData) throws Exception {
		// The form data must be p= followed by the URL-encoded encrypted JSON; decoding,
		// decrypting and parsing that gives the JSON the screen sent.
		assertTrue(postData, postData.startsWith("p="));
		return new JSONObject(new Crypto().decryptWebAESToString(URLDecoder.decode(postData.substring(2), "UTF-8")));
	}
}
