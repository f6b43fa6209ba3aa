/*
 * Stand-in for GCM's com.google.android.gcm.GCMBaseIntentService (the GCM client library can't be had).
 * It dispatches what GCMBroadcastReceiver hands on: a REGISTRATION intent carrying registration_id is kept
 * by GCMRegistrar and goes to onRegistered, one carrying unregistered goes to onUnregistered, one carrying
 * error goes to onError; a RECEIVE intent (a push message) goes to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else {
				// Every error goes straight to onError here. GCM's own service instead retries
				// SERVICE_NOT_AVAILABLE with backoff when onRecoverableError allows it.
				onError(context, intent.getStringExtra("error"));
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
