/*
 * Checks that payment and push results from the plugin's Pay and Push calls reach Unity as exactly
 * one message each, with the payload Unity parses. Each test starts the game, triggers an Amazon
 * purchase, a Google subscription or a GCM registration, and then calls awaitMessage. awaitMessage
 * pumps the main looper until a message appears and fails if more than one is queued. Amazon
 * purchases are answered by the PurchasingService stub, which sells only the SKUs named in
 * setPaid.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.galtevel.pay.ErrorCode;
import com.galtevel.pay.GaltevelPay;
import com.galtevel.pay.GaltevelPayTest;
import com.galtevel.pay.googleplay.GooglePayActivity;
import com.galtevel.push.GCMIntentService;
import com.google.billing.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPayPushTest {
	private Activity mGame;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		mGame = GaltevelPayTest.startGame();
	}

	@Test
	public void payPaidSendsPayInfoJson() throws Exception {
		// Without this, the store answers FAILED. With it, a_gem is sold with a fresh receipt.
		PurchasingService.setPaid("a_gem");
		GaltevelSDKUnityPlugin.Pay.initPay(GaltevelPay.PayMarketIdValue.AMAZON, "app1", "", false);
		GaltevelSDKUnityPlugin.Pay.pay("a_gem", "", "");
		String[] sent = awaitMessage();
		assertEquals("onPaySuccess", sent[1]);
		JSONObject info = new JSONObject(sent[2]);
		assertEquals("a_gem", info.getString("productId"));
		assertEquals(12, info.getInt("gameId"));
		assertEquals(GaltevelPay.PayMarketIdValue.AMAZON, info.getInt("payMarketId"));
		// The receipt field is itself a JSON string, and its "receipt" member holds the receipt
		// id. The plugin reports that id as orderId.
		assertEquals(new JSONObject(info.getString("receipt")).getJSONObject("receipt").getString("receiptId"), info.getString("orderId"));
	}

	@Test
	public void subscribeUnpaidSendsPayFailed() throws Exception {
		GaltevelSDKUnityPlugin.Pay.initPay(GaltevelPay.PayMarketIdValue.GOOGLE, "app1", "key", false);
		GaltevelSDKUnityPlugin.Pay.subscribe("vip_month", "");
		Intent started = shadowOf(mGame).getNextStartedActivity();
		// Building the activity from the intent the plugin started runs the Google flow. No
		// purchase completes, so it ends as a user cancel, which is reported as PAY_CANCELED with
		// the helper's code as the detail.
		Robolectric.buildActivity(GooglePayActivity.class, started).setup();
		String[] sent = awaitMessage();
		assertEquals("onPayFailed", sent[1]);
		JSONObject failed = new JSONObject(sent[2]);
		assertEquals(ErrorCode.PAY_CANCELED, failed.getInt("errorCode"));
		assertEquals(String.valueOf(IabHelper.IABHELPER_USER_CANCELLED), failed.getString("errorDetailCode"));
		assertEquals("User canceled. (response: -1005)", failed.getString("errorMessage"));
	}

	@Test
	public void registerGcmSendsRegisteredOrFailed() {
		// An empty sender id fails with INVALID_SENDER and leaves the stored token as "".
		GaltevelSDKUnityPlugin.Push.registerGCM("");
		runGcmService();
		assertEquals(Arrays.asList("GaltevelSDKAndroidManager", "onPushFailed", "INVALID_SENDER"), Arrays.asList(awaitMessage()));
		assertEquals("", GaltevelSDKUnityPlugin.Push.getPushToken());

		// The list is cleared here because awaitMessage requires exactly one message, and the
		// failure message is still in it.
		UnityPlayer.messages.clear();
		GaltevelSDKUnityPlugin.Push.registerGCM("1234");
		runGcmService();
		String token = GaltevelSDKUnityPlugin.Push.getPushToken();
		assertTrue(token, token.contains("1234"));
		assertEquals(Arrays.asList("GaltevelSDKAndroidManager", "onPushRegistered", token), Arrays.asList(awaitMessage()));
	}

	/** The one message Unity received, once it came. */
	private static String[] awaitMessage() {
		// Waits up to 10 s. Each round idles the main looper so posted callbacks run, then sleeps
		// 20 ms so background threads can post.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.messages) {
				if (!UnityPlayer.messages.isEmpty()) {
					// A second queued message fails the test rather than being ignored.
					assertEquals(1, UnityPlayer.messages.size());
					assertEquals("GaltevelSDKAndroidManager", UnityPlayer.messages.get(0)[0]);
					return UnityPlayer.messages.get(0);
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("Unity received nothing");
		// fail always throws; the return only satisfies the compiler.
		return null;
	}

	// GCM's answer is a broadcast; Android runs the service the receiver started
	private static void runGcmService() {
		// This idle lets the GCM receiver run and start the service. The service is then built
		// from that same intent and onHandleIntent is called directly, and the last idle delivers
		// what it posted.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
