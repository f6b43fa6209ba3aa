/*
 * Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.PurchasingService, Appstore SDK),
 * which can't be had here. It plays the Appstore in sandbox mode: the answer to purchase(sku) reaches the
 * registered listener on the main thread, with the sandbox user. By default the buyer doesn't pay (FAILED);
 * only a test's own call to setPaid(skus) makes the store sell those SKUs (SUCCESSFUL, with a new receipt
 * for the SKU bought); a SKU it doesn't sell is INVALID_SKU. notifyFulfillment keeps what the app reported.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;

	/** What the app reported through notifyFulfillment, by receipt id. */
	public static final Map<String, FulfillmentResult> fulfillments = new ConcurrentHashMap<String, FulfillmentResult>();

	private static final Set<String> sSkus = new HashSet<String>();
	private static PurchasingListener sListener;

	private PurchasingService() {
	}

	/** Test switch: the store sells these SKUs and forgets past fulfilments; none: buyers don't pay. */
	public static synchronized void setPaid(String... skus) {
		sSkus.clear();
		sSkus.addAll(Arrays.asList(skus));
		fulfillments.clear();
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	/**
	 * Returns nothing here, unlike Amazon's purchase, which returns the RequestId; the id reaches
	 * only the response.
	 */
	public static void purchase(final String sku) {
		final PurchasingListener listener = sListener;
		final String requestId = UUID.randomUUID().toString();
		new Handler(Looper.getMainLooper()).post(() -> {
			PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
			Receipt receipt = null;
			synchronized (PurchasingService.class) {
				if (sSkus.contains(sku)) {
					status = PurchaseResponse.RequestStatus.SUCCESSFUL;
					receipt = new Receipt(UUID.randomUUID().toString(), sku, new Date());
				} else if (!sSkus.isEmpty()) {
					status = PurchaseResponse.RequestStatus.INVALID_SKU;
				}
			}
			UserData user = new UserData("sandbox-user", Locale.getDefault().getCountry());
			listener.onPurchaseResponse(new PurchaseResponse(requestId, user, status, receipt));
		});
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
		fulfillments.put(receiptId, fulfillmentResult);
	}
}
