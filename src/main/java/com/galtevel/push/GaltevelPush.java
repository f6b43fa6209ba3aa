/*
 * Singleton that wraps GCM registration and reports the device's push token to the push server.
 * registerGCM starts registration, and GCMIntentService then reports the id or error to the single
 * listener set through setGaltevelPushListener. updateGaltevelPush fills missing arguments with
 * the live flag from CoreConstants and the device id from StatusUtils. It then posts the token as
 * JSON on a background thread and reports the outcome to the same listener. Incoming messages are
 * handed to GCMUtils.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.util.CommonUtils;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * GCM 등록, Galtevel 푸시 서버 등록, 푸시 메시지 수신
 * */
public class GaltevelPush implements IPush {
	private static final String tag = GaltevelPush.class.getSimpleName();

	private static GaltevelPush mInstance;

	/**
	 * One listener for both GCM and server results, replaced by each set call and possibly null;
	 * results from updateGaltevelPush arrive on a worker thread, not the UI thread.
	 */
	private GaltevelPushListener mGaltevelPushListener;

	/**
	 * Gson uses these field names as JSON keys, so renaming a field changes what the server
	 * receives.
	 */
	static class PushData {
		int GameId;
		String AccountId;
		String PushToken;
		String DeviceId;
		boolean IsProviderLive;
	}

	private GaltevelPush() {}

	public static synchronized GaltevelPush getInstance() {
		if (mInstance == null) mInstance = new GaltevelPush();
		return mInstance;
	}

	public void setGaltevelPushListener(GaltevelPushListener galtevelPushListener) {
		mGaltevelPushListener = galtevelPushListener;
	}

	@Override
	public void registerGCM(Context context, String senderId) {
		CLog.d(tag, "senderId=" + senderId);
		GCMRegistrar.register(context, senderId);
	}

	public String getPushToken(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	// GCMIntentService: 등록 ID 수신
	void onRegistered(Context context, String registrationId) {
		CLog.d(tag, "registrationId=" + registrationId);
		if (mGaltevelPushListener != null) mGaltevelPushListener.onRegistered(registrationId);
	}

	// GCMIntentService: GCM 에러
	void onError(Context context, String errorId) {
		CLog.e(tag, "errorId=" + errorId);
		if (mGaltevelPushListener != null) mGaltevelPushListener.onFailed(errorId);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		new GCMUtils().onMessage(context, intent);
	}

	@Override
	public void updateGaltevelPush(Context context, String accountId) {
		updateGaltevelPush(context, accountId, CoreConstants.isLive());
	}

	@Override
	public void updateGaltevelPush(Context context, String accountId, boolean isSetProviderLive) {
		updateGaltevelPush(context, accountId, new StatusUtils(context).getDeviceID(), isSetProviderLive);
	}

	@Override
	public void updateGaltevelPush(Context context, String accountId, String deviceId, boolean isSetProviderLive) {
		PushData pushData = new PushData();
		pushData.GameId = CoreConstants.GAME_ID;
		pushData.AccountId = accountId;
		// Read from GCMRegistrar at call time, so calling this before registration finishes sends
		// whatever token it holds then.
		pushData.PushToken = getPushToken(context);
		pushData.DeviceId = deviceId;
		pushData.IsProviderLive = isSetProviderLive;

		final String pushToken = pushData.PushToken;
		final String sendMsg = new Gson().toJson(pushData);
		CLog.d(tag, sendMsg);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					response = CommonUtils.sendMsgToServer(CoreConstants.BaseURL.PUSH_URL, sendMsg, "application/json");
					// Success needs a non-null reply whose JSON Result is 0, and a missing Result
					// counts as -1; e.g. a reply with Result 3 reaches onFailed as the whole reply
					// text.
					if (response != null && new JSONObject(response).optInt("Result", -1) == 0) {
						if (mGaltevelPushListener != null) mGaltevelPushListener.onRegistered(pushToken);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null response, from no reply or an exception before one arrived, is reported
				// as network; a reply that failed to parse is reported as its own text.
				if (mGaltevelPushListener != null) mGaltevelPushListener.onFailed(response == null ? "network" : response);
			}
		}).start();
	}
}
