/*
 * Starts a payment through the NIAP store SDK. pay rejects a missing price string, stores the
 * callback statically for NStorePayActivity, and launches that activity with the key, app code,
 * product id, price and option as extras. initialize must run first to supply the key and app
 * code.
 */
package com.galtevel.pay.nstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.pay.ErrorCode;
import com.galtevel.pay.IPayInterface;

public class NStorePay implements IPayInterface {
	
	/* for debug */
	final static String tag = "GaltevelPay";
	
	public static final int PRODUCT_INFO_REQUEST_CODE = 1000;
	public static final int PRODUCT_INFO_RESULT_CODE = 1001;
	
	public static IPayInterface.PayCallback	 	mPayResultHandler;
	
	private Activity mActivity;
	
	private String mApiKey;
	private String mAppCode;
	
	public NStorePay(Activity activity){
		mActivity = activity;
	}
	
	@Override
	public void pay(String productId, int productType, String productInfo, String option, IPayInterface.PayCallback payCallback) {
			
		// Example: null or "" fails at once through the passed callback, without replacing the
		// stored callback or starting the activity; a non-numeric value such as "abc" passes here
		// and fails later in NStorePayActivity's integer parse.
		if(productInfo==null||productInfo.length()==0)
		{
			payCallback.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", "productInfo is empty");
			return;
		}
		
		// Set only after validation, because NStorePayActivity reads this static field for every
		// result it reports.
		mPayResultHandler = payCallback;
		
		Intent intent = new Intent(mActivity, NStorePayActivity.class);
		
		Bundle bpayload = new Bundle();
		
		bpayload.putString("apiKey",mApiKey);
		bpayload.putString("appCode", mAppCode);
		bpayload.putString("productId",productId);
		bpayload.putString("productInfo",productInfo);
		bpayload.putString("option", option);
		intent.putExtras(bpayload);
		CLog.d(tag, bpayload.toString());
		
		mActivity.startActivity(intent);
	}
	
	@Override
	public void initialize(int payMarketId, String appCode, String apiPublicKey, boolean isTestPay) {
		mAppCode = appCode;
		mApiKey = apiPublicKey;
	}
}
