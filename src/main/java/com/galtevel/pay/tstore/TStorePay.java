/*
 * Connects IapPlugin to IPayInterface. initialize stores the app code and the test flag. Each pay
 * call opens a plugin in development or release mode and sends a request built from the product
 * id. The outcome is reported through PayCallback. The JSON reply is parsed into a Response, and
 * its result code selects onSuccess or an ErrorCode. initialize must run before pay, because
 * makeRequest upper-cases mAppCode.
 */
package com.galtevel.pay.tstore;

import android.app.Activity;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.pay.ErrorCode;
import com.galtevel.pay.IPayInterface;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public class TStorePay implements IPayInterface {
	private static final String tag = "GaltevelPay";
	String mAppCode;
	/**
	 * Stays true until initialize overwrites it, which keeps pay in DEVELOPMENT mode.
	 */
	boolean mIsTest = true;
	Activity mActivity;
	/**
	 * Mode strings passed to IapPlugin.getPlugin, chosen by mIsTest.
	 */
	public static final String RELEASE = "release";
	public static final String DEVELOPMENT = "development";

	public TStorePay (Activity activity) {
		mActivity = activity;
	}

	
	@Override
	public void initialize (int payMarketId, String appCode, String apiPublicKey, boolean isTestPay) {
		mAppCode = appCode;
		mIsTest = isTestPay;
	}
	
	/**
	 * Upper-cases the app code, so "abc1" becomes "ABC1". The result is paired with the product
	 * id, and the remaining keys are sent empty.
	 */
	private String makeRequest (String pid) {
		
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", mAppCode.toUpperCase()).put("product_id", pid);
		
		pb.put("product_name", "");
		pb.put("tid", "");
		pb.put("bpinfo", "");
		
		return pb.build();
	}
	
	@Override
	public void pay (String productId, int productType, String productInfo, String option, final PayCallback payCallback) {
		// A fresh plugin is obtained on every pay call, so each path below calls exit on it.
		final IapPlugin iapPlugin = IapPlugin.getPlugin(mActivity, mIsTest ? DEVELOPMENT:RELEASE);
		String requestData = makeRequest(productId);
		CLog.d(tag, "requestData=" + requestData);
		// The returned Bundle only reports whether the send was accepted. The payment result
		// arrives later through onResponse or onError.
		Bundle req = iapPlugin.sendPaymentRequest(requestData, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				// The plugin is released before the reply is inspected, so every later branch
				// returns without needing its own exit.
				iapPlugin.exit();
				if (data == null || data.getContentLength() <= 0) {
					payCallback.onFailed(ErrorCode.PAY_INVALID_RESPONSE_DATA, "", "");
					return;
				}
				Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
					
				if (response == null || response.result == null) {
					payCallback.onFailed(ErrorCode.PAY_INVALID_RESPONSE_DATA, "", "");
				} else {
					
					if (CoreConstants.IS_DEBUG) {
						StringBuffer sb = new StringBuffer("onResponse() \n");
						sb.append("From:" + data.getContentToString()).append("\n")
						.append("To:" + response.toString());
						
						CLog.d(tag, sb.toString());
					}
					
					String code = response.result.code;
					
					// Any code other than "0000" fails. For example, "3108" maps to
					// PAY_CHECK_PRODUCT, while an unlisted "1234" keeps PAY_ERROR_RESPONSE_DATA.
					// The raw code and message are forwarded as well.
					if (!code.equals("0000")) {
						int error = ErrorCode.PAY_ERROR_RESPONSE_DATA;
						if (code.equals("9001")) {
							error = ErrorCode.PAY_EMERGENCY_NOTICE;
						} else if (code.equals("3108")) {
							error = ErrorCode.PAY_CHECK_PRODUCT;
						} else if (code.equals("9100")) {
							error = ErrorCode.PAY_CANCELED;
						}
						
						payCallback.onFailed(error, response.result.code, response.result.message);
					} else {
						// On success, the transaction id and the unparsed JSON are passed on.
						payCallback.onSuccess(response.result.txid, data.getContentToString(), "");
					}
				}
			}
			
			@Override
			public void onError(String requestid, String errcode, String errmsg) {
				payCallback.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA, errcode, errmsg);
				iapPlugin.exit();
			}
		});
		
		// A null Bundle or an empty "req.id" is treated as a failed send. In that case it is
		// reported as PAY_REQUEST_FAILED and the plugin is exited here.
		if(req == null){
			payCallback.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", "sendPaymentRequest : Bundle is null");
			iapPlugin.exit();
		}else{
			String r_id = req.getString("req.id");
			if(r_id == null || r_id.length() == 0){
				payCallback.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", "sendPaymentRequest : RequestId is empty");
				iapPlugin.exit();			
			}
		
		}
	}
}
