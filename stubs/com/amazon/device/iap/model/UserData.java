/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.UserData): the Appstore user. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData {
	private final String mUserId;
	private final String mMarketplace;

	public UserData(String userId, String marketplace) {
		mUserId = userId;
		mMarketplace = marketplace;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getMarketplace() {
		return mMarketplace;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("userId", mUserId).put("marketplace", mMarketplace);
	}
}
