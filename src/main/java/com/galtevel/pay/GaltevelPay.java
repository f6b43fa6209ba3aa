/*
 * Wraps store-specific in-app billing behind one class. initPay picks an IPayInterface
 * implementation by market ID and records the game, market, app code and test flag in a static
 * shared by every instance. pay then runs a purchase on the UI thread through that implementation,
 * so initPay has to come first: pay relies on the implementation, market ID and device UUID it
 * stores. A static volatile flag turns away a second purchase while one runs, and the store
 * callback clears it after wrapping the result in a PayInfo for the caller. Each purchase gets a
 * tracking code that is sent with its outcome through HttpHelper.sendLog.
 */
package com.galtevel.pay;

import android.app.Activity;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.pay.amazon.AmazonPay;
import com.galtevel.pay.googleplay.GooglePay;
import com.galtevel.pay.nstore.NStorePay;
import com.galtevel.pay.tstore.TStorePay;
import com.galtevel.pay.util.GaltevelUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelPay {
    public static final String VersionName = PayContants.VersionName;
    public static final String tag = "GaltevelPay";

    public static final int SUCCESS = 0;

    String deviceUUID;

    /**
     * Holds the same market numbers as PayMarketIdValue; the enum overload of initPay unwraps to
     * the int, which the switch compares against those constants.
     */
    public enum PayMarketId {
        TSTORE(2),
        GOOGLE(5),
        NSTORE(7),
        AMAZON(10);

        private int value;

        PayMarketId(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
    public interface PayMarketIdValue {
        int TSTORE = 2;
        int GOOGLE = 5;
        int NSTORE = 7;
        int AMAZON = 10;
    }
    public interface ProductType {
        /**
         * 단건구매 상품
         */
        int ONE_TIME = 1;
        /**
         * 정기구독 상품
         */
        int SUBSCRIPTION = 2;
    }

    private IPayInterface iapInstance;
    private Activity mActivity;

    public static volatile boolean isPayProgress = false;

    /**
     * Static, so the latest initPay call on any instance sets the values that every instance's pay
     * reads.
     */
    static IAPBaseInfo iapBaseInfo = new IAPBaseInfo();
    static class IAPBaseInfo{
        int gameId;
        int payMarketId;
        String appCode;
        /**
         * Kept as 1 or 0 instead of a boolean and passed to PayInfo in that form.
         */
        int isTestPay;
    }

    public GaltevelPay(Activity activity) {
        mActivity = activity;
    }

    public void initPay(PayMarketId payMarketId, String appCode, String apiPublicKey, boolean isTestPay) {
        initPay(payMarketId.getValue(), appCode, apiPublicKey, isTestPay);
    }

    public void initPay(int payMarketId, String appCode, String apiPublicKey, boolean isTestPay) {
        CLog.d(tag, "PayMarketId=" + payMarketId + ",AppCode=" + appCode + ",ApiPublicKey=" + apiPublicKey + ",IsTestPay=" + isTestPay + ",SDK=" + VersionName);

        if (mActivity == null){
            if (CoreConstants.IS_DEBUG) {
                String s = "activity is null : setActivity() must be called";
                CLog.e(tag, s);
                GaltevelUtils.showToast(mActivity, s);
            }
        }

        // A UUID is created on each initPay call and forms part of every later tracking code.
        deviceUUID = GaltevelUtils.createDeviceUUID(mActivity);
        if (CoreConstants.IS_DEBUG) {
            String s = " GAME_ID=" + CoreConstants.GAME_ID;
            s += ",LanguageName=" + Common.getLanguageName(mActivity);
            s += ",ORIENTATION_TYPE=" + CoreConstants.ORIENTATION_TYPE;
            s += ",IS_DEBUG= " + CoreConstants.IS_DEBUG;
            CLog.d(tag, "CoreInfo:" + s);
        }

        iapBaseInfo.gameId = CoreConstants.GAME_ID;
        iapBaseInfo.payMarketId = payMarketId;
        iapBaseInfo.appCode = appCode;
        iapBaseInfo.isTestPay = isTestPay ? 1 : 0;

        // Each of the four market IDs gets its own implementation, built with the same activity.
        switch (payMarketId) {
            case PayMarketIdValue.GOOGLE:
                iapInstance = new GooglePay(mActivity);
                break;
            case PayMarketIdValue.TSTORE:
                iapInstance = new TStorePay(mActivity);
                break;
            case PayMarketIdValue.NSTORE:
                iapInstance = new NStorePay(mActivity);
                break;
            case PayMarketIdValue.AMAZON:
                iapInstance = new AmazonPay(mActivity);
                break;
        }

        if (CoreConstants.IS_DEBUG) {
            Gson gson = new Gson();
            CLog.d(tag, gson.toJson(iapBaseInfo));
            CLog.d(tag, "ApiPublicKey=" + apiPublicKey);
        }

        if (isTestPay) {
            // Posted to the UI thread so the toast shows whatever thread initPay runs on.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "InApp Test", Toast.LENGTH_SHORT).show();
                }
            });
        }

        iapInstance.initialize(payMarketId, appCode, apiPublicKey, isTestPay);
    }

    public void pay(String productId, int productType, String productInfo, String option, IPayCallback callback) {
        CLog.d(tag, "productId=" + productId + ",productType=" + productType + ",prodcutInfo=" + productInfo + ", option=" + option);

        final String productId_ = productId;
        final int productType_ = productType;
        // A null product info or option becomes an empty string before it reaches the store
        // implementation; productId is passed as given.
        final String productInfo_ = productInfo == null ? "" : productInfo;
        final String option_ = option == null ? "" : option;
        //tracking code : 게임ID + 스토어ID + 단말UUID + 현재 시간
        final String trackingCode = "" + CoreConstants.GAME_ID + iapBaseInfo.payMarketId + deviceUUID + System.currentTimeMillis();

        CLog.d(tag, "TrackingCode=" + trackingCode);

        // Subscriptions are accepted only for the GOOGLE market ID; any other market fails at once
        // with PAY_REQUEST_FAILED and an empty detail code, before the progress flag is touched.
        if (productType_ == ProductType.SUBSCRIPTION && iapBaseInfo.payMarketId != PayMarketIdValue.GOOGLE)
        {
            String msg = "In-App Subscriptions is only supported on Google Play";
            CLog.d(tag, msg);
            callback.onFailed(ErrorCode.PAY_REQUEST_FAILED, "", msg);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A call made while a purchase runs returns here without calling either callback,
                // so its caller never hears back for that request.
                if (isPayProgress) {
                    String msg = "The payment is in progress .";
                    CLog.d(tag, msg);
                    return;
                }

                // Volatile, so a clear made from a store callback on another thread is seen by
                // this check on the UI thread.
                isPayProgress = true;
                iapInstance.pay(productId_, productType_, productInfo_, option_, new IPayInterface.PayCallback() {
                    @Override
                    public void onSuccess(String orderId, String receipt, String optionResult) {
                        // Joins the store's order ID and receipt with the stored base info, the
                        // product type and this purchase's tracking code.
                        final PayInfo payInfo = new PayInfo(iapBaseInfo.appCode, productId_, iapBaseInfo.isTestPay, optionResult, iapBaseInfo.payMarketId, receipt, trackingCode, orderId, productType_);

                        if (CoreConstants.IS_DEBUG) {
                            CLog.d(tag, "PayInfo=" + payInfo.toJsonString());
                        }

                        callback.onSuccess(payInfo);

                        // The success report holds only receipt and orderId; a JSONException is
                        // just logged, and whatever fields were already put are still sent.
                        JSONObject jsonObject = new JSONObject(); //보고내용
                        try {
                            jsonObject.put("receipt", receipt);
                            jsonObject.put("orderId", orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //Tracking_code 와 결제 정보를 서버로 전송
                        HttpHelper.sendLog(trackingCode, SUCCESS, "", "", jsonObject.toString());

                        // Cleared only after the caller's onSuccess and the log send return; until
                        // then any new pay call is turned away.
                        isPayProgress = false;
                    }

                    @Override
                    public void onFailed(int errorCode, String errorDetailCode, String errorMsg) {
                        if (CoreConstants.IS_DEBUG) {
                            String msg = "errorCode=" + errorCode + ", errorDetailCode=" + errorDetailCode + ", errorMsg=" + errorMsg;
                            CLog.d(tag, msg);
                        }

                        callback.onFailed(errorCode, errorDetailCode, errorMsg);

                        // On failure the flag is cleared before the log is sent, and the report
                        // carries the trace from GaltevelUtils.logTrace instead of receipt data.
                        isPayProgress = false;

                        //Tracking_code ,에러 코드 , 스택정보(감지 호출 스텍) 서버로 전송
                        HttpHelper.sendLog(trackingCode, errorCode, errorDetailCode, errorMsg, GaltevelUtils.logTrace());
                    }
                });
            }
        });
    }
}
