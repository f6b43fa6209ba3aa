/*
 * Passes GCM callbacks on to the GaltevelPush singleton; registration, messages and errors go
 * forward, while an unregistration is only logged.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CLog;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * GaltevelGCMReceiver 가 넘겨준 GCM 인텐트를 GaltevelPush 로 전달
 * */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The registration id reaches the app's push listener through GaltevelPush.onRegistered.
		GaltevelPush.getInstance().onRegistered(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CLog.d("", registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		GaltevelPush.getInstance().onMessage(context, intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		GaltevelPush.getInstance().onError(context, errorId);
	}
}
