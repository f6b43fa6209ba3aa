/*
 * Keeps the signed-in user's number, display names, Google token, market id, SMS agreement,
 * agreement flag, nation code and four login-method switches in one private SharedPreferences
 * file. Each getter and setter reopens that file by name. Each setter commits synchronously and
 * returns whether the write succeeded. Two helpers also convert between a flat JSON object string
 * and a Bundle.
 */
package com.galtevel.auth.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCommon {
	/**
	 * Every accessor below uses this one preferences file name, so all of these keys share the
	 * same file.
	 */
	private static final String SHARED_PREFERENCE_NAME = "galtevel_auth";

	/**
	 * 유저넘버 get/set
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserNo(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns "" when no user number has been saved.
		return preference.getString("userNo", "");
	}

	/**
	 * commit writes synchronously and returns false if the write did not reach storage.
	 */
	public static boolean setUserNo(Context context, String no) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("userNo", no);
		return editor.commit();
	}

	/**
	 * 페이스북에서 받아온 유저 이름을 저장 get/set
	 * 
	 * @param context
	 * @return
	 */
	public static String getFacebookName(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns "" when no name has been saved; the Google name below behaves the same.
		return preference.getString("fName", "");
	}

	public static boolean setFacebookName(Context context, String name) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("fName", name);
		return editor.commit();
	}

	/**
	 * 구글 플러스에서 받아온 유저 이름을 저장 get/set
	 * 
	 * @param context
	 * @return
	 */
	public static String getGooglePlusName(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preference.getString("gName", "");
	}

	public static boolean setGooglePlusName(Context context, String name) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("gName", name);
		return editor.commit();
	}

	/**
	 * 구글플러스 토큰을 저장
	 * 
	 * @param context
	 * @param gat
	 * @return
	 */
	public static boolean saveGoogleToken(Context context, String gat) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("gToken", gat);
		return editor.commit();
	}

	/**
	 * 구글플러스 토큰을 가져온다
	 * 
	 * @param context
	 * @return
	 */
	public static String loadGoogleToken(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns "" both when no token was ever saved and after removeGoogleToken.
		return preference.getString("gToken", "");
	}

	/**
	 * Overwrites the token with "" instead of deleting the key, so later reads cannot tell this
	 * from a token that was never saved.
	 */
	public static boolean removeGoogleToken(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("gToken", "");
		return editor.commit();
	}

	/**
	 * 마켓아이디
	 * 
	 * @param context
	 * @return
	 */
	public static int getMarketId(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when unset, which matches none of the MarketId codes, since those run from 2
		// to 8.
		return preference.getInt("marketId", 0);
	}

	public static boolean setMarketId(Context context, int marketId) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("marketId", marketId);
		return editor.commit();
	}

	/**
	 * SMS 동의 여부
	 * 
	 * @param context
	 * @return
	 */
	public static int getSMSAgreement(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Stored as an int, not a boolean; returns 0 when nothing has been saved.
		return preference.getInt("sms", 0);
	}

	public static boolean setSMSAgreement(Context context, int isAgreeSMS) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("sms", isAgreeSMS);
		return editor.commit();
	}

	public static boolean getIsAgree(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Stays false until setIsAgree(true) has been committed.
		return preference.getBoolean("isAgree", false);
	}

	public static boolean setIsAgree(Context context, boolean isAgree) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("isAgree", isAgree);
		return editor.commit();
	}
	
	public static boolean getUseGaltevelLogin(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The four login-method switches default to true, so each method counts as on until it is
		// explicitly set to false.
		return preference.getBoolean("UseGaltevelLogin", true);
	}

	public static boolean setUseGaltevelLogin(Context context, boolean login) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("UseGaltevelLogin", login);
		return editor.commit();
	}
	
	public static boolean getUseGuestLogin(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preference.getBoolean("UseGuestLogin", true);
	}

	public static boolean setUseGuestLogin(Context context, boolean login) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("UseGuestLogin", login);
		return editor.commit();
	}

	public static boolean getUseFacebookLogin(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preference.getBoolean("UseFacebookLogin", true);
	}

	public static boolean setUseFacebookLogin(Context context, boolean login) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("UseFacebookLogin", login);
		return editor.commit();
	}
	
	public static boolean getUseGoogleLogin(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preference.getBoolean("UseGoogleLogin", true);
	}

	public static boolean setUseGoogleLogin(Context context, boolean login) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("UseGoogleLogin", login);
		return editor.commit();
	}
	
	public static String getNationCode(Context context) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns "" when no nation code has been saved.
		return preference.getString("nationCode", "");
	}

	public static boolean setNationCode(Context context, String nationCode) {
		SharedPreferences preference;
		preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("nationCode", nationCode);
		return editor.commit();
	}

	
	/**
	 * Copies each top-level key of a JSON object into a Bundle as a String value.
	 */
	public static Bundle toBundle(String json) {
		Bundle bundle = new Bundle();
		try {
			// Unparseable input ends up in the catch and gives back an empty Bundle.
			JSONObject object = new JSONObject(json);
			Iterator<?> iter = object.keys(); // 키가 저장됨

			while (iter.hasNext()) {
				String key = iter.next().toString();

				// Concatenating with "" turns every value into text: {"id":5,"ok":true} gives "5"
				// and "true", JSON null gives "null", and a nested object gives its JSON text.
				bundle.putString(key, "" + object.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Builds a JSON object string from every Bundle entry. Round trip:
	 * toJson(toBundle("{\"a\":5}")) gives {"a":"5"}, because toBundle stored the number as a
	 * string.
	 */
	public static String toJson(Bundle bundle) {
		Iterator<String> iter = bundle.keySet().iterator();
		JSONObject object = new JSONObject();

		while (iter.hasNext()) {
			// The try sits inside the loop, so a key that fails to convert is logged and skipped
			// while the rest are still added.
			try {
				String key = iter.next();
				// A null Bundle value makes put remove the key, so that key is missing from the
				// output.
				object.put(key, bundle.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return object.toString();
	}
}
