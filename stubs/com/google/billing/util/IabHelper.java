/*
 * Stand-in for Google's in-app billing helper (com.google.billing.util.IabHelper, the helper of Google's
 * TrivialDrive sample over Google Play's billing service), which can't be had here. The Play store itself
 * is played by this class: it keeps the purchases owned and not consumed, and its purchase screen answers
 * the game's Activity through onActivityResult, as Play does. By default every buyer cancels; only a test's
 * own call to setPaid(key) makes Play complete purchases, each a purchase JSON built from the request
 * (product id, payload, a new order id and token) signed SHA1withRSA with that private key. Like the helper
 * it replaces, it reports a purchase only after checking its signature against the game's public key.
 */
package com.google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private static final String tag = "IabHelper";

	// the store: purchases owned and not consumed (by token), and the key Play signs with (null: unpaid)
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static PrivateKey sStoreKey;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mSignatureBase64;
	private boolean mDebugLog;
	private boolean mSetupDone;
	private volatile boolean mDisposed;
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Test switch: Play starts afresh (nothing owned) and completes purchases signed with storeKey; null: buyers cancel. */
	public static void setPaid(PrivateKey storeKey) {
		synchronized (sOwned) {
			sOwned.clear();
			sStoreKey = storeKey;
		}
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		// Setup here always succeeds without any service, unlike the sample's helper, which binds
		// to Play's billing service and can report billing as unavailable.
		mHandler.post(() -> {
			if (mDisposed) return;
			mSetupDone = true;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		});
	}

	/**
	 * Nothing here stops a second asynchronous operation while one is running, unlike the sample's
	 * helper, whose async calls (this one, consumeAsync and launchPurchaseFlow) throw
	 * IllegalStateException in that case.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		new Thread(() -> {
			Inventory inv = new Inventory();
			int response = BILLING_RESPONSE_RESULT_OK;
			synchronized (sOwned) {
				for (Purchase p : sOwned.values()) {
					if (verify(mSignatureBase64, p.getOriginalJson(), p.getSignature())) {
						inv.addPurchase(p);
					} else {
						logDebug("Purchase signature verification **FAILED**. Not adding item.");
						response = IABHELPER_VERIFICATION_FAILED;
					}
				}
			}
			final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
			final Inventory found = result.isSuccess() ? inv : null;
			if (!mDisposed) mHandler.post(() -> listener.onQueryInventoryFinished(result, found));
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(() -> {
			IabResult result;
			synchronized (sOwned) {
				// A purchase with no token ends as ITEM_NOT_OWNED here, while the sample's helper
				// reports IABHELPER_MISSING_TOKEN for it.
				if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
					result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
				} else if (sOwned.remove(purchase.getToken()) != null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} else {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
				}
			}
			final IabResult consumed = result;
			if (!mDisposed) mHandler.post(() -> listener.onConsumeFinished(purchase, consumed));
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	private void launchPurchaseFlow(final Activity act, final String sku, final String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, final String extraData) {
		checkSetupDone("launchPurchaseFlow");
		synchronized (sOwned) {
			for (Purchase p : sOwned.values()) {
				if (p.getSku().equals(sku)) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item"), null);
					return;
				}
			}
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchasingItemType = itemType;
		// Play's purchase screen: it answers the Activity when it closes
		mHandler.post(() -> {
			Intent data = new Intent();
			int resultCode = Activity.RESULT_CANCELED;
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			synchronized (sOwned) {
				if (sStoreKey != null) {
					try {
						Random random = new Random();
						JSONObject json = new JSONObject();
						json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
						json.put("packageName", act.getPackageName());
						json.put("productId", sku);
						json.put("purchaseTime", System.currentTimeMillis());
						json.put("purchaseState", 0);
						json.put("developerPayload", extraData);
						json.put("purchaseToken", UUID.randomUUID().toString());
						Signature signer = Signature.getInstance("SHA1withRSA");
						signer.initSign(sStoreKey);
						signer.update(json.toString().getBytes());
						String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
						Purchase purchase = new Purchase(itemType, json.toString(), signature);
						sOwned.put(purchase.getToken(), purchase);
						resultCode = Activity.RESULT_OK;
						data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
						data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchase.getOriginalJson());
						data.putExtra(RESPONSE_INAPP_SIGNATURE, signature);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
			if (act.isDestroyed()) return;
			try {
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(act, requestCode, resultCode, data);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) return false;
		checkSetupDone("handleActivityResult");
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A null data Intent throws a NullPointerException here, while the sample's helper answers
		// it with IABHELPER_BAD_RESPONSE.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verify(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(tag, msg);
	}

	/** Google's Security.verifyPurchase: the data's SHA1withRSA signature checked against the base64 X.509 public key. */
	private static boolean verify(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) return false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(tag, "Signature verification failed: " + e);
			return false;
		}
	}
}
