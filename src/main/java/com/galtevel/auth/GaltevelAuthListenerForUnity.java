/*
 * Forwards each auth callback to Unity through UnitySendMessage, always addressed to the fixed
 * GameObject name, with the interface method name used as the Unity method to call. Login and
 * reboot results travel as a JSON object of the three values, init success as a comma-joined pair
 * of booleans, and failure as the result code alone. A single eagerly created instance is handed
 * out through getInstance.
 */
package com.galtevel.auth;

import com.galtevel.core.common.CLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GaltevelAuthListener Interface의 Unity(C#)전용 wraper class
 * GaltevelSDK를 담당하는 가상 object gameobject 이름
 * GaltevelSDKAndroidManager 고정 값,임의로 다른 값(GameObject) 할당하지 않아야 한다.
 */
public class GaltevelAuthListenerForUnity implements GaltevelAuthListener {
    /**
     * GaltevelSDK를 담당하는 가상 object gameobject 이름
     * GaltevelSDKAndroidManager 고정 값,임의로 다른 값(GameObject) 할당하지 않아야 한다.
     */
    private static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";
    
    private static GaltevelAuthListenerForUnity mInstance = new GaltevelAuthListenerForUnity();
    
    private GaltevelAuthListenerForUnity() {}
    
    public static synchronized GaltevelAuthListenerForUnity getInstance() {
        if (mInstance == null) mInstance = new GaltevelAuthListenerForUnity();
        return mInstance;
    }
    
    @Override
    public void onLoginSuccess(String sessionToken, String extendToken, String userType) {
        CLog.d();
        // Builds {"sessionToken":…, "extendToken":…, "userType":…}; org.json drops a key whose
        // value is null, and if a put throws, the keys added before it are still sent.
        JSONObject result = new JSONObject();
        try {
            result.put("sessionToken", sessionToken);
            result.put("extendToken", extendToken);
            result.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = result.toString();
        // The second argument names the method invoked on the receiving GameObject, and the
        // payload arrives there as one string.
        UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginSuccess", jsonString);
    }
    
    @Override
    public void onLogoutSuccess() {
        CLog.d();
        UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLogoutSuccess", "ok");
    }
    
    @Override
    public void onFailure(int result, String msg) {
        CLog.d("", result + " / " + msg); //$NON-NLS-1$ //$NON-NLS-2$
        // Only the code is sent, as decimal text such as "-1"; the message is logged but never
        // passed to Unity.
        UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFailure", result + "");
    }
    
    @Override
    public void onReboot(String sessionToken, String extendToken, String userType) {
        CLog.d();
        // Same payload shape as onLoginSuccess, but delivered to onReboot on the Unity side
        // instead.
        JSONObject result = new JSONObject();
        try {
            result.put("sessionToken", sessionToken);
            result.put("extendToken", extendToken);
            result.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = result.toString();
        UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onReboot", jsonString);
    }
    
    @Override
    public void onInitAuthSuccess(boolean isGuest, boolean isLogin) {
        // For example, isGuest false and isLogin true sends "false,true"; the receiver gets the
        // two values in that order, split by the comma.
        UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onInitAuthSuccess", isGuest + "," + isLogin);
    }
    
    @Override
    public void onInitAuthFailed() {
        UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onInitAuthFailed", "onInitAuthFailed");
    }
}
