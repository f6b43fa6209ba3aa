package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GCM 등록, Galtevel 푸시 서버 등록, 푸시 메시지 수신
 * */
public class GaltevelPush implements IPush {
	private static final String tag = GaltevelPush.class.getSimpleName();

	private static GaltevelPush mInstance;

	private GaltevelPushListener mGaltevelPushListener;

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
					response = processNetworkTask(CoreConstants.BaseURL.PUSH_URL, sendMsg);
					if (response != null && new JSONObject(response).optInt("Result", -1) == 0) {
						if (mGaltevelPushListener != null) mGaltevelPushListener.onRegistered(pushToken);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mGaltevelPushListener != null) mGaltevelPushListener.onFailed(response == null ? "network" : response);
			}
		}).start();
	}

	private static String processNetworkTask(String url, String msg) throws Exception {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpClient client = new DefaultHttpClient(params);

		HttpPost request = new HttpPost(url);
		StringEntity se = new StringEntity(msg, HTTP.UTF_8);
		se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		request.setEntity(se);

		try {
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				CLog.d(tag, "HttpStatusCode=" + statusCode);
				return null;
			}
			return EntityUtils.toString(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
