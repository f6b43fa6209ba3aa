/*
 * Stores one long under the promotionTime key in the private galtevel_push preferences.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCommon {
	private static final String SHARED_PREFERENCE_NAME = "galtevel_push";

	/**
	 * 마지막 푸시 수신 시각 get/set
	 * 
	 * @param context
	 * @return
	 */
	public static long getPromotionTime(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored yet.
		return preference.getLong("promotionTime", 0);
	}

	public static void setPromotionTime(Context context, long time) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("promotionTime", time);
		// commit writes synchronously and blocks until the value is saved, unlike apply.
		editor.commit();
	}
}
