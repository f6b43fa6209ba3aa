/*
 * Hosts one payment in the store SDK's NIAPActivity. onCreate reads the extras sent by NStorePay,
 * initializes the SDK with the app code and key, and requests the payment on the UI thread. The
 * SDK then calls the overridden handlers: completion, cancel and error each report through
 * NStorePay's static callback and finish, as does a back press, while the info-only callbacks just
 * log through printResult. onDestroy adds a store failure when the GaltevelPay progress flag is
 * still set.
 */
package com.galtevel.pay.nstore;

import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.pay.ErrorCode;
import com.galtevel.pay.GaltevelPay;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NStorePayActivity extends NIAPActivity {

	/* for debug */
	private static final String tag = "GaltevelPay";
	
	/**
	 * Logs the method name, request type, result and extra value on separate lines, and ignores a
	 * null result.
	 */
	private void printResult(String methodName, NIAPResult niapResult) {
			
		if (niapResult == null) return;
		
		/* [ Request Mehotd ] 등을 출력한다. */
		String title = "[ " + methodName + " ]";
		String requestType = "Request Type : " + niapResult.getRequestType().getDesc();
		String result = "Result Detail : " + niapResult.getResult();
		String extraValue = "Extra Value : " + niapResult.getExtraValue();
		String text = title + "\n" + requestType + "\n" + result + "\n" + extraValue;
		CLog.i(tag, text);
	}
	
	@Override
	public void onBackPressed() {
		CLog.i(tag, "onBackPressed");
		// A back press is reported the same way as onPaymentCanceled, as PAY_CANCELED with empty
		// code and message.
		if(NStorePay.mPayResultHandler != null)
		{
			NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_CANCELED, "","");
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bpayload = getIntent().getExtras();
		CLog.d(tag, bpayload.toString());
		
		final String productId =  bpayload.getString("productId");
				
		String apiKey =  bpayload.getString("apiKey");  
		String appCode =  bpayload.getString("appCode");
		
		int parsedPrice;
		try{
			// Example: "1200" gives a price of 1200, while "12.5" or a missing value throws and is
			// reported as PAY_REQUEST_FAILED before the SDK is initialized.
			parsedPrice =  Integer.parseInt(bpayload.getString("productInfo"));
		}catch(Exception e){
			e.printStackTrace();
			NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_REQUEST_FAILED, "","producPrice is wrong");
			finish();
			return;
		}
		// Copied into a final local so the Runnable below can capture it.
		final int price = parsedPrice;
		
		final String option = bpayload.getString("option");
				
		//step1. initialize NStorePaySDK with appCode & apiKey
		this.initialize(appCode,apiKey);
		
		CLog.d(tag, "ApiKey="+apiKey+" ,AppCode="+appCode);
		CLog.d(tag, "ProductId="+productId+" ,Price="+price+" ,Option="+option);
		
		//step2. request
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				requestPayment(productId, price, option);
				return;
			}
		});
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Reports only while GaltevelPay.isPayProgress is true; none of the result handlers in
		// this class change that flag.
		if(GaltevelPay.isPayProgress == true){
			if(NStorePay.mPayResultHandler != null){
				NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_CHECK_STORE, "", "While Payment is being progressed, NStorePayActivity has been destroyed.");
			}
		}
	}
	
	@Override
	public void onError(NIAPResult niapResult) {
		
		if (niapResult == null) return;
		CLog.d(tag, "result=" + niapResult.getResult());
		
		String requestType = niapResult.getRequestType().getDesc();
		String resultDetail = "unknown error has occured";
		// Defaults used when the result is not JSON or lacks a field. Example: a result with
		// "code" but no "message" throws on the second read, and the catch resets the code to
		// ERS999.
		String errorCode = "ERS999";
		try {
			JSONObject jObjResult = new JSONObject(niapResult.getResult());
			errorCode = jObjResult.getString("code");
			resultDetail = jObjResult.getString("message");
			
		} catch (Exception e) {
			errorCode = "ERS999";
		} 
		
		if(NStorePay.mPayResultHandler != null){
			
			// Only ERV010 maps to PAY_CHECK_PRODUCT; every other code, including the ERS999
			// fallback, maps to PAY_ERROR_RESPONSE_DATA.
			if(errorCode.equals("ERV010"))
			{
				NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_CHECK_PRODUCT, errorCode, resultDetail);
			}
			else{
				NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA, errorCode, resultDetail);
			}
		}
		finish();
	}

	@Override
	public void onPaymentCanceled(NIAPResult niapResult) {
		printResult("call onPaymentCanceled", niapResult);
			
		if(NStorePay.mPayResultHandler != null)
		{
			NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_CANCELED, "","");
		}
		finish();
	}

	@Override
	public void onPaymentCompleted(NIAPResult niapResult) {

		printResult("call onPaymentCompleted", niapResult);
			
		String jsonResult = null;
		String jsonExtra = null;
		String orderId = null;
		String optionResult= null;
			
		if(niapResult != null){
			//01 : json파싱 : JSONObject형태로 만든다.
			jsonResult =niapResult.getResult();
			jsonExtra = niapResult.getExtraValue();
				
			JSONObject jObjreceipt = new JSONObject();
			try
			{
				JSONObject jObjResult = new JSONObject(jsonResult);
				// Example: an extra value of {"a":1} is nested as an object, while a plain value
				// such as abc is kept as a string.
				Object jObjExtra = jsonExtra.startsWith("{") ? new JSONObject(jsonExtra) : jsonExtra;
				
				jObjreceipt.put("result",jObjResult);
				jObjreceipt.put("extra",jObjExtra);
				
			} 
			catch (JSONException e) {
				e.printStackTrace();
				
				// Clearing both strings marks the parse as failed, so step 03 reports
				// PAY_INVALID_RESPONSE_DATA.
				jsonResult = null;
				jsonExtra = null;
			}
			
			//02 : 주문번호를 가져온다.
			try
			{
				JSONObject jObjResult = new JSONObject(jsonResult);
				// The receipt field holds JSON as a string, so it is parsed a second time to read
				// paymentSeq as the order id.
				String strReceipt = jObjResult.getString("receipt");
				
				JSONObject jObjReceipt = new JSONObject(strReceipt);
				orderId = jObjReceipt.getString("paymentSeq");
				
				try{
					// A missing extra is not treated as an error; the callback then receives null
					// as its option value.
					optionResult = jObjReceipt.getString("extra");
				}
				catch (JSONException e) {
					e.printStackTrace();
					
					optionResult = null;
				}
				
			}catch (Exception e) {
					// also covers a null result left by a failed parse above
					e.printStackTrace();
					orderId = null;
			}
				
			//03 : App결제모듈에 결제완료를 전달한다. 
			if(jsonResult == null || jsonExtra == null || orderId == null)
			{
				if(NStorePay.mPayResultHandler != null)
				{
					NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_INVALID_RESPONSE_DATA, "","");
				}
			}
			else
			{
				if(NStorePay.mPayResultHandler != null)
				{
					NStorePay.mPayResultHandler.onSuccess(orderId,jObjreceipt.toString(),optionResult);
				}
			}
		}
		else
		{
			if(NStorePay.mPayResultHandler != null)
			{
				NStorePay.mPayResultHandler.onFailed(ErrorCode.PAY_INVALID_RESPONSE_DATA, "","");
			}		
		}
		finish();
	}
	
	@Override 
	public void onReceivedLicenses(NIAPResult niapResult) {
		printResult("call onReceivedLicenses", niapResult);
	}
	
	@Override
	public void onReceivedPaymentSeq(NIAPResult niapResult) {
		printResult("call onReceivedPaymentSeq", niapResult);
	}
	
	@Override
	public void onReceivedProductInfos(NIAPResult niapResult) {
		printResult("call onReceivedProductInfos", niapResult);
	}
	
	 @Override
	public void onReceivedReceipt(NIAPResult niapResult) {
		printResult("call onReceivedReceipt", niapResult);
	}
}
