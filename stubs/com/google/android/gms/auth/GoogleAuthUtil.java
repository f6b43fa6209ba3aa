/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play Services 7.x). Sign-in services are
 * not rebuilt: the stand-in device holds one Google account (ACCOUNT_EMAIL, DISPLAY_NAME), its id made
 * on the app's first use (each fresh install, e.g. each test, is another device). getToken issues that
 * account's id token and keeps it until invalidateToken. The token is shaped like a JWT, "header.payload.",
 * its payload {"sub":id,"email":ACCOUNT_EMAIL,"n":serial} base64url-encoded, so a server can read whose it
 * is. The account picked as the app's default (by ConnectionResult's account picker, cleared by
 * Plus.AccountApi) is kept beside the token in the app's preferences.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

public final class GoogleAuthUtil {
	public static final String ACCOUNT_EMAIL = "standin.player@gmail.com";
	public static final String DISPLAY_NAME = "Stand-in Player";
	private static final String PREFS = "com.google.android.gms.standin";

	private GoogleAuthUtil() {
	}

	/**
	 * The scope is ignored and nothing is ever thrown. Play services' getToken can throw
	 * IOException or GoogleAuthException.
	 */
	public static String getToken(Context context, String accountName, String scope) {
		SharedPreferences prefs = prefs(context);
		String token = prefs.getString("token", null);
		if (token == null) {
			String id = prefs.getString("accountId", "104" + Math.abs(new Random().nextLong()));
			int serial = prefs.getInt("serial", 0) + 1;
			Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
			String payload = "{\"sub\":\"" + id + "\",\"email\":\"" + accountName + "\",\"n\":" + serial + "}";
			token = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
					+ encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
			prefs.edit().putString("token", token).putString("accountId", id).putInt("serial", serial).apply();
		}
		return token;
	}

	public static void invalidateToken(Context context, String token) {
		if (token != null && token.equals(prefs(context).getString("token", null))) {
			prefs(context).edit().remove("token").apply();
		}
	}

	// stand-in: the account the user picked for this app, or null
	public static String getDefaultAccount(Context context) {
		return prefs(context).getString("defaultAccount", null);
	}

	public static void setDefaultAccount(Context context, String accountName) {
		prefs(context).edit().putString("defaultAccount", accountName).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
