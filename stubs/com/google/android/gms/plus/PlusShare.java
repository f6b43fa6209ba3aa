/*
 * Stand-in for com.google.android.gms.plus.PlusShare (Google Play Services 7.x): the deep-link id a Google+
 * post hands to the app, the "deep_link_id" parameter of the Intent's data.
 */
package com.google.android.gms.plus;

import android.content.Intent;

public final class PlusShare {

	private PlusShare() {
	}

	public static String getDeepLinkId(Intent intent) {
		if (intent == null || intent.getData() == null) {
			return null;
		}
		return intent.getData().getQueryParameter("deep_link_id");
	}
}
