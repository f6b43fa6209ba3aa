/*
 * Stand-in for com.facebook.AppEventsLogger (Facebook SDK 3.x), which Common.activeAppFacebook calls by
 * reflection. App events go nowhere: activateApp logs the activation.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
	}
}
