/*
 * Routes GCM intents received by this broadcast receiver to the push package's GCMIntentService,
 * named by its fully qualified class name.
 */
package com.galtevel.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GaltevelGCMReceiver extends GCMBroadcastReceiver {
	private static final String GCM_INTENT_SERVICE_CLASS_NAME = "com.galtevel.push.GCMIntentService";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCM_INTENT_SERVICE_CLASS_NAME;
	}
}
