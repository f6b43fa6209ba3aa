/*
 * Runs a purchase through the Amazon in-app purchasing service and reports the outcome through an
 * IPayInterface.PayCallback. pay registers a new listener bound to the given callback and then
 * starts the purchase. The service later calls onPurchaseResponse, which maps the request status
 * to onSuccess or onFailed. initialize and the listener's other three responses are empty, so
 * product data, purchase updates and user data are ignored.
 */
package com.galtevel.pay.amazon;

import android.app.Activity;

import com.galtevel.core.common.CLog;
import com.galtevel.pay.ErrorCode;
import com.galtevel.pay.IPayInterface;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONException;

public class AmazonPay implements IPayInterface {

	final static String tag = "GaltevelPay";
	private Activity mActivity;

	public AmazonPay(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void initialize(int payMarketId, String appCode,
			String apiPublicKey, boolean isTestPay) {

	}

	@Override
	public void pay(String productId, int productType, String productInfo,
			String option, PayCallback callback) {
		// The listener is registered before purchase so the response reaches this call's callback.
		// Each pay call registers a new listener bound to its own callback.
		PurchasingService.registerListener(mActivity,
				new PurchasingListenerImpl(callback));
		CLog.d(tag, "IS_SANDBOX_MODE=" + PurchasingService.IS_SANDBOX_MODE);
		PurchasingService.purchase(productId);
	}

	private class PurchasingListenerImpl implements PurchasingListener {
		private PayCallback mCallback;

		public PurchasingListenerImpl(PayCallback callback) {
			this.mCallback = callback;
		}

		@Override
		public void onProductDataResponse(ProductDataResponse response) {

		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			final PurchaseResponse.RequestStatus status = response.getRequestStatus();
			// Stays null if toJSON throws, in which case onSuccess receives a null
			// purchaseResponse.
			String purchaseResponseStr = null;
			try {
				purchaseResponseStr = response.toJSON().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			CLog.d("", "onPurchaseResponse(ToJson)=" + purchaseResponseStr);
			CLog.d("",
					"UserID=" + response.getUserData().getUserId()
							+ ", MarketPlace="
							+ response.getUserData().getMarketplace());
			switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				// A canceled receipt counts as a failure even though the request status is
				// successful.
				if (receipt.isCanceled()) {
					mCallback
							.onFailed(
									ErrorCode.PAY_ERROR_RESPONSE_DATA,
									status.name(),
									"response status is successful, but receipt is canceled");
				} else {
					// Fulfillment is reported to the store before the game's onSuccess runs. The
					// receipt ID is passed as the receipt, with an empty data string.
					PurchasingService.notifyFulfillment(
							receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					mCallback
							.onSuccess(receipt.getReceiptId(), purchaseResponseStr, "");
				}
				break;
			case FAILED:
				CLog.d(tag, "onPurchaseResponse: faileded");
				mCallback.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA,
						status.name(), "");
				break;
			// Only an invalid SKU maps to PAY_CHECK_PRODUCT. Every other failing status maps to
			// PAY_ERROR_RESPONSE_DATA, with the status name as errorName.
			case INVALID_SKU:
				CLog.d(tag, "onPurchaseResponse: invalid SKU!");
				mCallback.onFailed(ErrorCode.PAY_CHECK_PRODUCT, status.name(),
						"");
				break;
			case ALREADY_PURCHASED:
				CLog.d(tag,
						"onPurchaseResponse: already purchased, should never get here for a consumable.");
				mCallback.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA,
						status.name(), "");
				break;
			case NOT_SUPPORTED:
				CLog.d(tag, "onPurchaseResponse: not supported");
				mCallback.onFailed(ErrorCode.PAY_ERROR_RESPONSE_DATA,
						status.name(), "");
				break;
			// Any other status invokes no callback.
			default:
				break;
			}

		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {

		}

		@Override
		public void onUserDataResponse(UserDataResponse response) {

		}

	}
}
