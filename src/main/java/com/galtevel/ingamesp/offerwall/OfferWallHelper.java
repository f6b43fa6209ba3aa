/*
 * Opens the offer wall web view and reports an offer wall launch to the server. Opening is handed
 * to the CWebViewController singleton with the caller's identifiers. The launch log is built on
 * the calling thread from CoreConstants identifiers and StatusUtils device details. A background
 * thread then encrypts it and posts it through CommonUtils.sendMsgToServer.
 */
package com.galtevel.ingamesp.offerwall;

import android.content.Context;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.galtevel.ingamesp.util.CommonUtils;

import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public final class OfferWallHelper {
    private OfferWallHelper() {
    }

    /**
     * 자체 캐쉬 지급 오퍼월(Web)을 오픈한다.
     */
    public static void showOfferWall(Context context, final int publishID, final int platformID, final String userKey, final String userID) {
        // Every argument is passed through unchanged, so validation and display are left to the
        // controller.
        CWebViewController.getInstance().showOfferWall(context, publishID, platformID, userKey, userID);
    }


    /**
     * 오퍼월 접속 로그 전송용
     */
    public static void sendLaunchLog(final Context context, final int runningTypeId) {
        final StatusUtils util = new StatusUtils(context);
        // Declared final so the anonymous thread below can read it after this method returns.
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("PublishID", CoreConstants.PUBLISH_ID);
            jsonObj.put("PlatformID", CoreConstants.PLATFORM_ID);
            jsonObj.put("UserKey", CoreConstants.USER_KEY);
            jsonObj.put("WorldCode", CoreConstants.WorldCode);
            jsonObj.put("ServerCode", CoreConstants.ServerCode);
            jsonObj.put("CharKey", CoreConstants.CharKey);

            jsonObj.put("RunningTypeId", runningTypeId);
            jsonObj.put("UUID", Utils.getInstance().getUUID(context));
            jsonObj.put("DeviceID", util.getDeviceID());
            jsonObj.put("Manufacturer", util.getManufacturer());
            jsonObj.put("ModelNo", util.getModel());
            jsonObj.put("OS", "Android");
            jsonObj.put("OSVersion", util.getOSVersion());
            jsonObj.put("Mcnc", util.getCarrierCode());
            jsonObj.put("Ln", util.getLanguageName());
            // The network call runs off the caller's thread, so this method returns right away.
            // Send failures are only printed and never reach the caller.
            new Thread() {
                public void run() {
                    String param;
                    // Every log post carries the SDK version prefixed with "A.".
                    BasicHeader httpHeader = new BasicHeader("X-SDK-Version", "A." + GaltevelInGameSP.Version);
                    Crypto crypto = new Crypto();

                    try {
                        // The encrypted text is wrapped in double quotes so the body is sent as a
                        // JSON string literal and not as an object.
                        param = "\"" + crypto.encryptWebAESToString(jsonObj.toString()) + "\"";
                        // The response string is discarded. Only the request's side effect matters
                        // here.
                        CommonUtils.sendMsgToServer(CoreConstants.BaseURL.OFFER_WALL_LOG_URL, param, "application/json", httpHeader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
