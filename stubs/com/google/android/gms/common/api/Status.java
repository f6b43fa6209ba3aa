/*
 * Stand-in for com.google.android.gms.common.api.Status (Google Play Services 7.x): a status code, success
 * when it is SUCCESS (0) or below.
 */
package com.google.android.gms.common.api;

public final class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccess() {
		return mStatusCode <= CommonStatusCodes.SUCCESS;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
