/*
 * Starts a Google Play purchase by packing the product request into intent extras and launching
 * GooglePayActivity, which runs the purchase and reports back through the static callback stored
 * here. initialize must run before pay, or the activity receives a null key.
 */
package com.galtevel.pay.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.pay.IPayInterface;

public class GooglePay implements IPayInterface {

	/* for debug */
	final static String tag = "GaltevelPay";
	
	public static IPayInterface.PayCallback	 	mPayResultHandler;
	public Activity mActivity = null;
	private String mApiKey;
	
	public GooglePay(Activity activity){
		this.mActivity = activity;
	}
	
	@Override
	public void pay(String productId, int productType, String productInfo, String option, IPayInterface.PayCallback payCallback) {
		
		// Kept static because the launched activity reads it from here; a second pay call replaces
		// the callback of any payment still in progress.
		mPayResultHandler = payCallback;
		Intent intent = new Intent(this.mActivity, GooglePayActivity.class);
		Bundle bpayload = new Bundle();
		bpayload.putString("productId", productId);
		bpayload.putString("apiKey", mApiKey);
		bpayload.putString("option", option);
		bpayload.putInt("productType", productType);
		
		intent.putExtras(bpayload);
		mActivity.startActivity(intent);
		
	}
	
	@Override
	public void initialize(int payMarketId, String appCode, String apiPublicKey, boolean isTestPay) {
		mApiKey = apiPublicKey;
	}
}
