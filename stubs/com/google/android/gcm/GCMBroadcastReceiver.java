/*
 * Stand-in for GCM's com.google.android.gcm.GCMBroadcastReceiver (the GCM client library can't be had).
 * It receives GCM's REGISTRATION and RECEIVE broadcasts and hands each intent on to the service class
 * that getGCMIntentServiceClassName names, as GCM's receiver does.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unlike GCM's receiver, this holds no wake lock.
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
