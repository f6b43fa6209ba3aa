/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.Receipt): one purchase's receipt. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public final class Receipt {
	private final String mReceiptId;
	private final String mSku;
	private final Date mPurchaseDate;

	public Receipt(String receiptId, String sku, Date purchaseDate) {
		mReceiptId = receiptId;
		mSku = sku;
		mPurchaseDate = purchaseDate;
	}

	public String getReceiptId() {
		return mReceiptId;
	}

	/**
	 * Fixed to false here, unlike Amazon's Receipt, which reports a cancelled purchase.
	 */
	public boolean isCanceled() {
		return false;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku).put("purchaseDate", mPurchaseDate.getTime());
	}
}
