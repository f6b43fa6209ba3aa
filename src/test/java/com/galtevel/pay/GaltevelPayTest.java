/*
 * Robolectric tests for GaltevelSDK.Pay across the store markets. Store behaviour is set up front
 * through IabHelper.setPaid, NIAPActivity.setPaid, IapPlugin.setResultCode and
 * PurchasingService.setPaid. pay() then calls initPay and pay or subscribe, builds the store
 * activity the SDK started when one is expected, and waits for the IPayCallback result and a new
 * log at /iap/api/AiapTrace. startGame resets the static pay state and every store setting before
 * each test, so results do not leak between tests.
 */
package com.galtevel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.galtevel.core.common.Common;
import com.galtevel.pay.googleplay.GooglePayActivity;
import com.galtevel.pay.nstore.NStorePayActivity;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.sdk.GameUnderTest;
import com.galtevel.server.GaltevelServer;
import com.google.billing.util.IabHelper;
import com.google.billing.util.Purchase;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GaltevelPayTest {
	/**
	 * Generated once per test class. Purchases are signed with its private key, and GAME_KEY, the
	 * Base64 of the public key's encoded form, is what initPay gets to verify them. A purchase
	 * signed with any other key fails verification.
	 */
	private static final KeyPair STORE_KEY = newKeyPair();
	private static final String GAME_KEY = Base64.getEncoder().encodeToString(STORE_KEY.getPublic().getEncoded());

	private GaltevelServer mServer;
	private Activity mGame;

	/** What the game's IPayCallback received. */
	static class Result implements IPayCallback {
		/**
		 * The fields are volatile because the SDK may call back on another thread while waitFor
		 * polls on the test thread. code stays -1 until onFailed runs, and calls counts both kinds
		 * of callback.
		 */
		volatile PayInfo info;
		volatile int code = -1;
		volatile String detail;
		volatile int calls;

		public void onSuccess(PayInfo payInfo) {
			info = payInfo;
			calls++;
		}

		public void onFailed(int errorCode, String errorName, String stacktrace) {
			code = errorCode;
			detail = errorName;
			calls++;
		}
	}

	/** A game (12, en, platform 1, market 5) started against the reset stand-in, no pay in progress, every store unpaid. */
	public static Activity startGame() {
		// Clears isPayProgress and sets every store to unpaid before the game starts;
		// IabHelper.setPaid(null) is what makes a Google purchase end as cancelled in
		// failureSendsPayLogWithItsCode.
		GaltevelServer.start().reset();
		Common.setLive(true);
		GaltevelPay.isPayProgress = false;
		IabHelper.setPaid(null);
		NIAPActivity.setPaid(false);
		IapPlugin.setResultCode(null);
		PurchasingService.setPaid();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(game, 12, 1, "en", 1, 5, 0);
		return game;
	}

	@Before
	public void setUp() {
		mServer = GaltevelServer.start();
		mGame = startGame();
	}

	// --- paying on each store ---

	@Test
	public void googlePlayPaidItemIsConsumedAndLogged() throws Exception {
		IabHelper.setPaid(STORE_KEY.getPrivate());
		Result r = pay(GaltevelPay.PayMarketIdValue.GOOGLE, GAME_KEY, "gem100", 1, "", "{\"char\":\"c1\"}", GooglePayActivity.class);
		// The receipt is JSON whose INAPP_PURCHASE_DATA is itself a JSON string; developerPayload
		// must carry the option string unchanged.
		JSONObject receipt = new JSONObject(r.info.receipt);
		JSONObject data = new JSONObject(receipt.getString("INAPP_PURCHASE_DATA"));
		assertEquals("gem100", data.getString("productId"));
		assertEquals("{\"char\":\"c1\"}", data.getString("developerPayload"));
		assertEquals(data.getString("orderId"), r.info.orderId);
		assertEquals("{\"char\":\"c1\"}", r.info.optionResult);
		assertFalse(receipt.getString("INAPP_DATA_SIGNATURE").isEmpty());
		// A consumable product (type 1) must have been consumed, so the billing helper no longer
		// reports it as owned.
		assertNull(owned("gem100"));
		// Exactly one pay log with code 0; its data field is a JSON string holding the same
		// orderId.
		JSONObject log = payLog();
		assertEquals(0, log.getInt("code"));
		assertEquals("iap-sdk-google", log.getString("logType"));
		assertEquals(r.info.trackingCode, log.getString("trackingCode"));
		assertEquals(r.info.orderId, new JSONObject(log.getString("data")).getString("orderId"));
	}

	@Test
	public void googlePlaySubscriptionSucceedsWithoutConsume() {
		IabHelper.setPaid(STORE_KEY.getPrivate());
		// A subscription (type 2) is not consumed, so Play still owns it under the same orderId.
		Result r = pay(GaltevelPay.PayMarketIdValue.GOOGLE, GAME_KEY, "vip_month", 2, "", "", GooglePayActivity.class);
		assertEquals(GaltevelPay.ProductType.SUBSCRIPTION, r.info.productType);
		assertEquals(r.info.orderId, owned("vip_month").getOrderId());
	}

	@Test
	public void nStorePaidGivesPaymentSeqAsOrderId() throws Exception {
		NIAPActivity.setPaid(true);
		// For NSTORE the info argument is the price, 1200 here; the store receipt sits as a JSON
		// string under result.receipt, and its paymentSeq becomes the orderId.
		Result r = pay(GaltevelPay.PayMarketIdValue.NSTORE, "nkey", "n_gem", 1, "1200", "{\"char\":\"c1\"}", NStorePayActivity.class);
		JSONObject receipt = new JSONObject(new JSONObject(r.info.receipt).getJSONObject("result").getString("receipt"));
		assertEquals(receipt.getString("paymentSeq"), r.info.orderId);
		assertEquals(1200, receipt.getInt("paymentPrice"));
		assertEquals("n_gem", receipt.getString("productCode"));
		assertEquals("{\"char\":\"c1\"}", r.info.optionResult);
	}

	@Test
	public void nStorePaidWithPlainExtraSucceeds() throws Exception {
		NIAPActivity.setPaid(true);
		// An option that is not JSON still succeeds: code stays -1, meaning onFailed never ran,
		// and the option is stored raw as extra in the receipt.
		Result r = pay(GaltevelPay.PayMarketIdValue.NSTORE, "nkey", "n_gem", 1, "1200", "tco-7", NStorePayActivity.class);
		assertEquals(-1, r.code);
		assertEquals("tco-7", r.info.optionResult);
		assertEquals("tco-7", new JSONObject(r.info.receipt).getString("extra"));
		assertEquals(0, payLog().getInt("code"));
	}

	@Test
	public void tStorePaidGivesTxid() throws Exception {
		IapPlugin.setResultCode("0000");
		// TSTORE and AMAZON start no SDK screen here, so screen is null. Result code "0000" gives
		// a success whose orderId is the txid.
		Result r = pay(GaltevelPay.PayMarketIdValue.TSTORE, "", "0900001234", 1, "", "", null);
		JSONObject result = new JSONObject(r.info.receipt).getJSONObject("result");
		assertEquals(result.getString("txid"), r.info.orderId);
		assertTrue(r.info.orderId.startsWith("TX_"));
	}

	@Test
	public void amazonPaidGivesFulfilledReceipt() throws Exception {
		// Only the sku passed to setPaid can be bought; on success the purchase is fulfilled under
		// its receipt id.
		PurchasingService.setPaid("a_gem");
		Result r = pay(GaltevelPay.PayMarketIdValue.AMAZON, "", "a_gem", 1, "", "", null);
		JSONObject receipt = new JSONObject(r.info.receipt).getJSONObject("receipt");
		assertEquals("a_gem", receipt.getString("sku"));
		assertEquals(receipt.getString("receiptId"), r.info.orderId);
		assertEquals(FulfillmentResult.FULFILLED, PurchasingService.fulfillments.get(r.info.orderId));
	}

	// --- rules and error paths ---

	@Test
	public void failureSendsPayLogWithItsCode() throws Exception {
		// With Google unpaid, the flow ends as PAY_CANCELED with the IabHelper code as text. The
		// pay log repeats that code, puts the text in extraData and carries the app code given to
		// initPay.
		Result r = pay(GaltevelPay.PayMarketIdValue.GOOGLE, GAME_KEY, "gem100", 1, "", "", GooglePayActivity.class);
		assertEquals(ErrorCode.PAY_CANCELED, r.code);
		assertEquals(String.valueOf(IabHelper.IABHELPER_USER_CANCELLED), r.detail);
		JSONObject log = payLog();
		assertEquals(ErrorCode.PAY_CANCELED, log.getInt("code"));
		assertEquals(r.detail, log.getString("extraData"));
		assertEquals("app1", log.getString("appCode"));
	}

	@Test
	public void googlePurchaseSignedWithAnotherKeyFails() {
		IabHelper.setPaid(newKeyPair().getPrivate());
		// The purchase is signed with a new key, not STORE_KEY, so verification against GAME_KEY
		// fails.
		Result r = pay(GaltevelPay.PayMarketIdValue.GOOGLE, GAME_KEY, "gem100", 1, "", "", GooglePayActivity.class);
		assertEquals(ErrorCode.PAY_ERROR_RESPONSE_DATA, r.code);
		assertEquals(String.valueOf(IabHelper.IABHELPER_VERIFICATION_FAILED), r.detail);
		// the item bought stays owned: with no game key, the inventory check refuses it too
		r = pay(GaltevelPay.PayMarketIdValue.GOOGLE, null, "gem100", 1, "", "", GooglePayActivity.class);
		assertEquals(ErrorCode.PAY_ERROR_RESPONSE_DATA, r.code);
		assertEquals(String.valueOf(IabHelper.IABHELPER_VERIFICATION_FAILED), r.detail);
	}

	@Test
	public void googleOwnedItemIsConsumedBeforeNewPurchase() {
		IabHelper.setPaid(STORE_KEY.getPrivate());
		IabHelper helper = new IabHelper(mGame, GAME_KEY); // a purchase whose answer the game never handled
		// The purchase with payload "old" is made and its result ignored, so gem100 stays owned.
		// The next pay must consume it first, return a new orderId with the "new" option, and
		// leave nothing owned.
		helper.startSetup(s -> helper.launchPurchaseFlow(mGame, "gem100", 1, (res, p) -> { }, "old"));
		shadowOf(Looper.getMainLooper()).idle();
		String oldOrder = owned("gem100").getOrderId();
		Result r = pay(GaltevelPay.PayMarketIdValue.GOOGLE, GAME_KEY, "gem100", 1, "", "new", GooglePayActivity.class);
		assertEquals("new", r.info.optionResult);
		assertNotEquals(oldOrder, r.info.orderId);
		assertNull(owned("gem100"));
	}

	@Test
	public void secondPayWhileOneIsInProgressIsIgnored() {
		Result first = new Result();
		Result second = new Result();
		init(GaltevelPay.PayMarketIdValue.GOOGLE, GAME_KEY);
		// The second pay, made while the first is in progress, must start no activity and never
		// call back. Once the first one has reported and logged, isPayProgress must be false
		// again.
		GaltevelSDK.Pay.pay("gem100", "", "", first);
		Intent started = shadowOf(mGame).getNextStartedActivity();
		GaltevelSDK.Pay.pay("gem200", "", "", second);
		assertNull(shadowOf(mGame).getNextStartedActivity());
		Robolectric.buildActivity(GooglePayActivity.class, started).setup();
		waitFor(() -> first.calls == 1 && mServer.received("/iap/api/AiapTrace").size() == 1);
		assertEquals(0, second.calls);
		assertFalse(GaltevelPay.isPayProgress);
	}

	@Test
	public void subscribeOnOtherMarketFailsWithoutPaying() {
		IapPlugin.setResultCode("0000");
		init(GaltevelPay.PayMarketIdValue.TSTORE, "");
		Result r = new Result();
		// Subscribing on TSTORE must fail with PAY_REQUEST_FAILED as soon as the main looper runs,
		// with no PayInfo, and must clear isPayProgress.
		GaltevelSDK.Pay.subscribe("0900001234", "", r);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, r.calls);
		assertEquals(ErrorCode.PAY_REQUEST_FAILED, r.code);
		assertNull(r.info);
		assertFalse(GaltevelPay.isPayProgress);
	}

	@Test
	public void nStorePriceComesFromProductInfo() {
		// An empty price fails before any screen starts. A non-numeric price starts the screen and
		// then fails with PAY_REQUEST_FAILED. A valid price with NSTORE unpaid ends as cancelled
		// with exactly one callback.
		Result empty = pay(GaltevelPay.PayMarketIdValue.NSTORE, "nkey", "n_gem", 1, "", "", null);
		assertEquals(ErrorCode.PAY_REQUEST_FAILED, empty.code);
		assertNull(shadowOf(mGame).getNextStartedActivity());
		Result notNumber = pay(GaltevelPay.PayMarketIdValue.NSTORE, "nkey", "n_gem", 1, "12a", "", NStorePayActivity.class);
		assertEquals(ErrorCode.PAY_REQUEST_FAILED, notNumber.code);
		Result cancelled = pay(GaltevelPay.PayMarketIdValue.NSTORE, "nkey", "n_gem", 1, "1200", "", NStorePayActivity.class);
		assertEquals(ErrorCode.PAY_CANCELED, cancelled.code);
		assertEquals(1, cancelled.calls);
	}

	@Test
	public void tStoreCodesAreMapped() {
		// Each store code must map to the pay code at the same index, and the detail is the store
		// code itself, or "9100" when the code is null.
		String[] storeCodes = { null, "9001", "3108", "1234" };
		int[] payCodes = { ErrorCode.PAY_CANCELED, ErrorCode.PAY_EMERGENCY_NOTICE, ErrorCode.PAY_CHECK_PRODUCT, ErrorCode.PAY_ERROR_RESPONSE_DATA };
		for (int i = 0; i < storeCodes.length; i++) {
			IapPlugin.setResultCode(storeCodes[i]);
			Result r = pay(GaltevelPay.PayMarketIdValue.TSTORE, "", "0900001234", 1, "", "", null);
			assertEquals(payCodes[i], r.code);
			assertEquals(storeCodes[i] == null ? "9100" : storeCodes[i], r.detail);
		}
	}

	@Test
	public void amazonUnpaidAndInvalidSku() {
		// Unpaid gives PAY_ERROR_RESPONSE_DATA with FAILED. A sku other than the one set paid
		// gives PAY_CHECK_PRODUCT with INVALID_SKU. Neither case records a fulfillment.
		Result unpaid = pay(GaltevelPay.PayMarketIdValue.AMAZON, "", "a_gem", 1, "", "", null);
		assertEquals(ErrorCode.PAY_ERROR_RESPONSE_DATA, unpaid.code);
		assertEquals("FAILED", unpaid.detail);
		PurchasingService.setPaid("a_gem");
		Result invalid = pay(GaltevelPay.PayMarketIdValue.AMAZON, "", "a_unknown", 1, "", "", null);
		assertEquals(ErrorCode.PAY_CHECK_PRODUCT, invalid.code);
		assertEquals("INVALID_SKU", invalid.detail);
		assertTrue(PurchasingService.fulfillments.isEmpty());
	}

	// --- helpers ---

	private void init(int market, String key) {
		// Every test uses the app code "app1", which the failure test expects back in the pay log.
		GaltevelSDK.Pay.initPay(market, "app1", key, false);
	}

	/** initPay then pay (type 1) or subscribe (type 2, no product info); opens the store screen the SDK started (if any) and waits for the callback and the pay log. */
	private Result pay(int market, String key, String productId, int type, String info, String option,
			Class<? extends Activity> screen) {
		// The log count is taken before initPay so the wait ends only on a log sent by this
		// payment.
		int logs = mServer.received("/iap/api/AiapTrace").size();
		init(market, key);
		Result r = new Result();
		if (type == GaltevelPay.ProductType.SUBSCRIPTION) {
			GaltevelSDK.Pay.subscribe(productId, option, r);
		} else {
			GaltevelSDK.Pay.pay(productId, info, option, r);
		}
		if (screen != null) {
			// Fails if the SDK started no activity or started a different screen than expected.
			Intent started = shadowOf(mGame).getNextStartedActivity();
			assertEquals(screen.getName(), started.getComponent().getClassName());
			Robolectric.buildActivity(screen, started).setup();
		}
		waitFor(() -> r.calls > 0 && mServer.received("/iap/api/AiapTrace").size() > logs);
		return r;
	}

	private JSONObject payLog() throws Exception {
		List<GaltevelServer.Request> logs = mServer.received("/iap/api/AiapTrace");
		// Exactly one log is required, so payLog is only meaningful in tests that make a single
		// payment.
		assertEquals(1, logs.size());
		return new JSONObject(logs.get(0).body);
	}

	/** What Play still owns for sku, asked through the billing helper as a game would. */
	private Purchase owned(String sku) {
		// The one-element arrays let the callbacks write their results. waitFor idles the main
		// looper until the inventory answer arrives, and the result is null when the inventory
		// holds no purchase for sku.
		IabHelper helper = new IabHelper(mGame, GAME_KEY);
		Purchase[] found = { null };
		boolean[] done = { false };
		helper.startSetup(s -> helper.queryInventoryAsync((res, inv) -> {
			found[0] = inv.getPurchase(sku);
			done[0] = true;
		}));
		waitFor(() -> done[0]);
		return found[0];
	}

	private static void waitFor(BooleanSupplier condition) {
		// Unlike InGameTestBase.waitFor, this one idles the main looper before each check and runs
		// until the condition holds or 10 s of real time pass.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	private static KeyPair newKeyPair() {
		// Checked exceptions are wrapped because newKeyPair also builds the static STORE_KEY,
		// whose initializer cannot throw them.
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
