/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play Services 7.x): the stand-in
 * device has Google Play services installed and up to date.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, unlike Play services.
		return ConnectionResult.SUCCESS;
	}
}
