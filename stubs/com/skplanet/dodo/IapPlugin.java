/*
 * Stand-in for SK planet's T store in-app payment plugin (com.skplanet.dodo.IapPlugin), which can't be had
 * here. It plays T store's payment screen: sendPaymentRequest reads the request (appid, product_id),
 * returns its request id and answers the callback on the main thread with the store's JSON (method
 * "purchase"; result code, message, and for a payment its txid and receipt). By default the buyer cancels
 * (code 9100); only a test's own call to setResultCode("0000") makes the payment complete, and a test may
 * set another store error code the same way.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class IapPlugin {
	private static String sResultCode = "9100";

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	/** Test switch: the result code T store answers ("0000": paid); null: back to 9100, cancelled by the buyer. */
	public static void setResultCode(String code) {
		sResultCode = code == null ? "9100" : code;
	}

	/**
	 * Ignores mode, which in the real plugin chooses development or release mode.
	 */
	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			for (String pair : params.split("&")) {
				int at = pair.indexOf('=');
				request.put(pair.substring(0, at), pair.substring(at + 1));
			}
		} catch (JSONException | RuntimeException e) {
			return null;
		}
		final String requestId = UUID.randomUUID().toString();
		final String code = sResultCode;
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				JSONObject result = new JSONObject().put("code", code);
				if (code.equals("0000")) {
					String txid = "TX_" + System.currentTimeMillis() + "_" + requestId.substring(0, 8);
					String receipt = request.put("txid", txid).toString();
					result.put("message", "success").put("txid", txid).put("count", 1)
							.put("receipt", Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP))
							.put("product", new org.json.JSONArray().put(new JSONObject().put("id", request.optString("product_id"))));
				} else {
					result.put("message", code.equals("9100") ? "payment canceled by the user" : "T store error " + code);
				}
				JSONObject json = new JSONObject().put("api_version", "1.0").put("identifier", requestId)
						.put("method", "purchase").put("result", result);
				callback.onResponse(new IapResponse(json.toString()));
			} catch (JSONException e) {
				callback.onError(requestId, "-1", e.toString());
			}
		});
		Bundle req = new Bundle();
		req.putString("req.id", requestId);
		return req;
	}

	public void exit() {
	}
}
