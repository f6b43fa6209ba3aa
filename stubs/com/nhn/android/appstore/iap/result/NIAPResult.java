/*
 * Stand-in for Naver App Store's in-app payment library (com.nhn.android.appstore.iap.result.NIAPResult):
 * the answer to a request, its type, its result JSON and its extra value.
 */
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
	public enum RequestType {
		PAYMENT("requestPayment");

		private final String mDesc;

		RequestType(String desc) {
			mDesc = desc;
		}

		public String getDesc() {
			return mDesc;
		}
	}

	private final RequestType mRequestType;
	private final String mResult;
	private final String mExtraValue;

	public NIAPResult(RequestType requestType, String result, String extraValue) {
		mRequestType = requestType;
		mResult = result;
		mExtraValue = extraValue;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public String getResult() {
		return mResult;
	}

	public String getExtraValue() {
		return mExtraValue;
	}
}
