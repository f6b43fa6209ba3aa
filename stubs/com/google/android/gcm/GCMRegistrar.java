/*
 * Stand-in for GCM's com.google.android.gcm.GCMRegistrar (the GCM client library and service can't be had).
 * register() does GCM's part: it makes the registration id from the sender id and the app's package and
 * gives it to the app through GCM's REGISTRATION broadcast (an empty sender id gets GCM's INVALID_SENDER
 * error instead). The id the app received is kept in SharedPreferences, as GCM's library keeps it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		String senderId = senderIds.length == 0 ? "" : senderIds[0];
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		if (senderId == null || senderId.length() == 0) {
			intent.putExtra("error", "INVALID_SENDER");
		} else {
			// GCM's servers assign this id; here it is derived from the sender id and the package.
			intent.putExtra("registration_id", "APA91-" + senderId + "-" + context.getPackageName());
		}
		context.sendBroadcast(intent);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId).commit();
	}
}
