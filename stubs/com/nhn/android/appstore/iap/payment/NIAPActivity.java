/*
 * Stand-in for Naver App Store's in-app payment library (com.nhn.android.appstore.iap.payment.NIAPActivity),
 * which can't be had here: the Activity a game's payment screen extends. requestPayment plays Naver's
 * payment screen and answers on the main thread through the callbacks, with the request's extra as
 * extra value. By default the buyer cancels (onPaymentCanceled); only a test's own call to
 * setPaid(true) makes it complete the payment (onPaymentCompleted with a receipt for the request and a new
 * paymentSeq).
 */
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NIAPActivity extends Activity {
	private static boolean sPaid;

	private String mAppCode;
	private String mIapKey;

	/** Test switch: true makes Naver complete payments; false: buyers cancel. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void initialize(String appCode, String iapKey) {
		mAppCode = appCode;
		mIapKey = iapKey;
	}

	public void requestPayment(final String productCode, final int price, final String extra) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (isDestroyed()) return;
			try {
				JSONObject request = new JSONObject().put("appCode", mAppCode).put("productCode", productCode)
						.put("paymentPrice", price).put("extra", extra);
				if (!sPaid) {
					onPaymentCanceled(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"message\":\"payment canceled by the user\"}", extra));
					return;
				}
				JSONObject receipt = new JSONObject(request.toString()).put("paymentSeq", System.currentTimeMillis() + "" + new Random().nextInt(10000))
						.put("paymentTime", System.currentTimeMillis());
				String result = new JSONObject().put("receipt", receipt.toString()).toString();
				onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, result, extra));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public abstract void onError(NIAPResult niapResult);

	public abstract void onPaymentCanceled(NIAPResult niapResult);

	public abstract void onPaymentCompleted(NIAPResult niapResult);

	public abstract void onReceivedLicenses(NIAPResult niapResult);

	public abstract void onReceivedPaymentSeq(NIAPResult niapResult);

	public abstract void onReceivedProductInfos(NIAPResult niapResult);

	public abstract void onReceivedReceipt(NIAPResult niapResult);
}
