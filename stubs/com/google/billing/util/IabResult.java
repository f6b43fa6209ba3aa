/*
 * Stand-in for Google's in-app billing helper (com.google.billing.util.IabResult): the result of an
 * IabHelper operation, a billing response code and a message.
 */
package com.google.billing.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// Real class appends the code's description.
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String toString() {
		return "IabResult: " + getMessage();
	}
}
