/*
 * Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.PurchaseResponse): the answer
 * to PurchasingService.purchase, its status, the user and (when SUCCESSFUL) the receipt.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	/**
	 * The request id is used only by toJSON here. This class has no getRequestId, which Amazon's
	 * PurchaseResponse provides.
	 */
	private final String mRequestId;
	private final UserData mUserData;
	private final RequestStatus mRequestStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(String requestId, UserData userData, RequestStatus requestStatus, Receipt receipt) {
		mRequestId = requestId;
		mUserData = userData;
		mRequestStatus = requestStatus;
		mReceipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return mRequestStatus;
	}

	public UserData getUserData() {
		return mUserData;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("requestId", mRequestId);
		json.put("requestStatus", mRequestStatus.name());
		json.put("userData", mUserData.toJSON());
		json.put("receipt", mReceipt == null ? null : mReceipt.toJSON());
		return json;
	}
}
