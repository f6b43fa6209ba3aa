/*
 * Runs one Google Play in-app purchase inside a short-lived activity, using the product id, key,
 * payload and type passed as extras by GooglePay. onCreate sets up the billing helper. Setup leads
 * to an inventory query, then for one-time products an optional consume of an earlier owned
 * purchase, then the purchase flow, and for one-time products a consume of the new purchase before
 * success is reported. Each chain ends by calling GooglePay's static callback and finishing.
 * onDestroy disposes the helper and nulls it, so each asynchronous callback first checks
 * mIabHelper.
 */
package com.galtevel.pay.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.pay.ErrorCode;
import com.galtevel.pay.GaltevelPay;
import com.google.billing.util.IabHelper;
import com.google.billing.util.IabResult;
import com.google.billing.util.Inventory;
import com.google.billing.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends Activity {
	
	final static String tag = "GaltevelPay";
	
	// The helper object
	IabHelper mIabHelper;
	// Request code for the purchase flow
	static final int RC_REQUEST = 20009;
		
	String mProductId;
	/**
	 * Read from the option extra and passed as the last argument of the helper's purchase calls;
	 * onSuccess later hands back the purchase's developer payload as the third callback value.
	 */
	String mPayload;
	// 1: consumable, 2: subscription
	int mProductType;
	
	 // Listener that's called when we finish querying the items and subscriptions we own
	 private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	 
		 @Override
		 public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			 CLog.d(tag, "Query inventory finished.");
			 
			 // Have we been disposed of in the meantime? If so, quit.
			 if (mIabHelper == null){
				 
				 String errMsg = "mIabHelper is null";
				 CLog.e(tag, errMsg);
				 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, String.valueOf(result.getResponse()), errMsg);
				 finish();
				 
				 return;
			 }

			 // Did it succeed?
			 if (result.isSuccess()) {
			 
				 CLog.d(tag, "Query inventory was successful.");
				 CLog.d(tag, "invertory Purchase="+inventory.getPurchase(mProductId));
				 
				 //consumable인 경우
				 if(mProductType == GaltevelPay.ProductType.ONE_TIME)
				 {
					 //이전 구매내역 확인
					 Purchase purchase = inventory.getPurchase(mProductId);
					 // An owned one-time product has to be consumed before Google Play lets it be
					 // bought again, so an existing purchase is consumed first and
					 // mPreConsumeFinishedListener resumes the purchase from there.
					 if(purchase != null)
					 {
						//구매내역이 있으면 Consume하고 다시 처음부터 시작
						mIabHelper.consumeAsync(inventory.getPurchase(mProductId), mPreConsumeFinishedListener);
					 }else{
						//구매내역이 없으면 구매 시작
						launchPurchase();
					 }
				 }
				 else if(mProductType == GaltevelPay.ProductType.SUBSCRIPTION){
					//subscription인 경우
					launchPurchase();
				 }
				 else{
					 // Any type value other than the two handled above fails here, before any
					 // purchase flow starts.
					 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", "[onQueryInventoryFinished]productType is wrong :"+mProductType);
					 finish();
				 }
			 
			 } else {
			 
				 String errMsg = "Failed to query inventory: " + result;

				 CLog.w(tag, errMsg);
				 // A failed inventory query is reported as PAY_ERROR_RESPONSE_DATA, with the
				 // helper's numeric response code passed as a string.
				 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA, String.valueOf(result.getResponse()), result.getMessage());
				 finish();

				 return;
			 }

		 }
	 };

	 // Callback for when a purchase is finished
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			 CLog.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);
	
			 // if we were disposed of in the meantime, quit.
			 if (mIabHelper == null){
				 String errMsg = "mIabHelper is null";
				 CLog.e(tag, errMsg);
				 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, String.valueOf(result.getResponse()), errMsg);
				 finish();
				 return;
			 }
			 
			 if (result.isSuccess()) {

				 CLog.d(tag, "Purchase successful.");
				 
				 //consumable 구매 성공
				 if(mProductType == GaltevelPay.ProductType.ONE_TIME){
					 // Consuming right after the purchase lets the product be bought again;
					 // success is reported only from mConsumeFinishedListener, which also finishes
					 // the activity.
					 mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
				 }
				 //subscription 구매 성공
				 else{
					 if(mProductType == GaltevelPay.ProductType.SUBSCRIPTION){
						 onSuccess(purchase);
					 }
					 else{
						 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", "[onIabPurchaseFinished]productType is wrong :"+mProductType);
					 }
					 // Runs for both a subscription success and an unknown type, so the activity
					 // closes in either case.
					 finish();
				 }
				 
			 }else {
				 CLog.w(tag, "Error purchasing: " + result);
				 
				int errCode = result.getResponse();
				// -1005: purchase cancelled by the user
				if(errCode == IabHelper.IABHELPER_USER_CANCELLED){
					// Example: a response equal to IABHELPER_USER_CANCELLED becomes PAY_CANCELED,
					// and any other failure code becomes PAY_ERROR_RESPONSE_DATA; both pass the
					// raw code as a string.
					GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_CANCELED,  String.valueOf(result.getResponse()), result.getMessage());
				}
				else{
					GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA,  String.valueOf(result.getResponse()), result.getMessage());
				}
				 finish();
		
				 return;
				
			 }
		 }
	 };
	 
	 // Called when consumption is complete
	 private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		 public void onConsumeFinished(Purchase purchase, IabResult result) {
			 CLog.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			 // Success is reported with the purchase before the consume result is checked, so a
			 // failed consume still reaches the caller as a success and only changes what is
			 // logged.
			 onSuccess(purchase);
			
			 if (result.isSuccess()) {
				 CLog.d(tag, "Consumption successful.");
			 }else {
				 CLog.w(tag, "Error while consuming: " + result);
			 }
			 
			 finish();
			 return;
		 }
	 };
	 
	 // Called when consumption of a previous purchase is complete
	 private IabHelper.OnConsumeFinishedListener mPreConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		 public void onConsumeFinished(Purchase purchase, IabResult result) {
			 CLog.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	
			 // if we were disposed of in the meantime, quit.
			 if (mIabHelper == null){
				 String errMsg = "mIabHelper is null";
				 CLog.e(tag, errMsg);
				 // Unlike the other null-helper branches, this one passes an empty string instead
				 // of the response code.
				 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", errMsg);
				 finish();
				 return;
			 }
	
			 if(result.isSuccess()) {
				 // After the old purchase is consumed, the chain goes straight to launchPurchase
				 // without querying the inventory again.
				 launchPurchase();
			 } else {
				 String errMsg = "Error while consuming: " + result.getMessage();
				 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA, String.valueOf(result.getResponse()), errMsg);
				 finish();
				 return;
			 }
		 }
	 };
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);

		 // These extras are the ones written by GooglePay.pay, and the keys read below must match
		 // those names.
		 Bundle bpayload = getIntent().getExtras();	
		 
		 mProductId = bpayload.getString("productId");
		 String apiKey = bpayload.getString("apiKey");
		 mPayload = bpayload.getString("option");
		 mProductType = bpayload.getInt("productType");

		 // Create the helper, passing it our context and the public key to verify signatures with
		 mIabHelper = new IabHelper(this, apiKey);
		 // enable debug logging
		 mIabHelper.enableDebugLogging(CoreConstants.IS_DEBUG);
		 
		 // Setup completes asynchronously; everything after this point happens in the setup
		 // listener and the listeners it chains to.
		 mIabHelper.startSetup(new  IabHelper.OnIabSetupFinishedListener() {
			 
			 @Override
			 public void onIabSetupFinished(IabResult result) {
				 
				 CLog.d(tag, "Setup finished.");
				 if (!result.isSuccess()) {
					 // Oh noes, there was a problem.
					 String errMsg = "Problem setting up in-app billing: " + result;
					 CLog.w(tag, errMsg);
					 // A setup failure is reported as PAY_CHECK_STORE, the only place in this
					 // class that uses that code.
					 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_CHECK_STORE, String.valueOf(result.getResponse()), errMsg);
					 finish();
					 return;
				 }
				 
				 // Have we been disposed of in the meantime? If so, quit.
				 if (mIabHelper == null){
					 String errMsg = "mIabHelper is null";
					 CLog.e(tag, errMsg);
					 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, String.valueOf(result.getResponse()), errMsg);
					 finish();
					 return;
				 }
				 
				 CLog.d(tag, "Setup successful. Querying inventory.");
				 mIabHelper.queryInventoryAsync(mGotInventoryListener);
			 }
		 });
		 
	 }
	    
	 /**
	  * Builds a receipt JSON with the purchase data and signature; if a put throws, the partly
	  * filled receipt is still sent. Nothing is reported when no callback is stored.
	  */
	 private void onSuccess(Purchase purchase){
		 if (GooglePay.mPayResultHandler != null) {

			 JSONObject jObjRecipet = new JSONObject();  
			 try {
				 jObjRecipet.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson()); 
				 jObjRecipet.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }

			 String orderId = purchase.getOrderId();
			 GooglePay.mPayResultHandler.onSuccess(orderId, jObjRecipet.toString(), purchase.getDeveloperPayload());
		 }
	 }
	 
	 /**
	  * Both flows use RC_REQUEST, which onActivityResult relies on, and both deliver their outcome
	  * to mPurchaseFinishedListener.
	  */
	 public void launchPurchase(){
		 if(mProductType == GaltevelPay.ProductType.ONE_TIME) {
			 mIabHelper.launchPurchaseFlow(this, mProductId, RC_REQUEST, mPurchaseFinishedListener, mPayload);
		 } else if(mProductType == GaltevelPay.ProductType.SUBSCRIPTION) {
			 mIabHelper.launchSubscriptionPurchaseFlow(this, mProductId, RC_REQUEST, mPurchaseFinishedListener, mPayload);
		 } else {
			 GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", "[launchPurchase]productType is wrong :"+mProductType);
		 }
	 }
	 
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 
		 // Nulling the field after dispose is what makes pending listeners take their mIabHelper
		 // == null branches.
		 if (mIabHelper != null) {
			 mIabHelper.dispose();
			 mIabHelper = null;
		 }
	 }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 CLog.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (mIabHelper == null) {
			
			String errMsg = "mIabHelper is null"; 
			CLog.e(tag, errMsg);
			
			// Only a result for the purchase request code is reported as a failure; results for
			// other codes are logged and ignored.
			if(requestCode == RC_REQUEST){
				GooglePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, "",errMsg);
				finish();
			}
		} 
		else {
			// When the helper accepts the result it calls mPurchaseFinishedListener, which
			// continues the purchase chain.
			if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handled by the superclass
				super.onActivityResult(requestCode, resultCode, data);
			} 
			else {
				 CLog.d(tag, "onActivityResult handled by IABUtil.");
	        }
	    }
	 }
}
