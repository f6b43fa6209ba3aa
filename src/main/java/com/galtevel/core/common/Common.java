/*
 * Static entry points that store game and user settings in CoreConstants and persist a few values
 * in the private "banner_pref" preferences file. initCore fills the game fields in CoreConstants,
 * then saves the language, loads that language's text from assets, and loads the phone number only
 * when READ_PHONE_STATE is already granted. Each preference getter returns a fixed default for a
 * key that was never saved. Each setter writes with commit and returns whether the write
 * succeeded.
 */
package com.galtevel.core.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.core.text.Text;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

	/**
	 * 게임 공용 정보(게임 ID, 화면 방향, 언어, 플랫폼/마켓/퍼블리셔 ID)를 설정한다.
	 * 
	 */
	public static void initCore(Activity activity, int gameCode, int orientation, String language, int platformId,
			int marketId, int publishId) {
		// Logged only when IS_DEBUG is set; the empty tag leaves just the "Galtevel " prefix.
		CLog.d("", "GameID=" + gameCode + ",orientation=" + orientation + ",language=" + language + ",platformId="
				+ platformId + "marketId=" + marketId + "publishId=" + publishId);

		CoreConstants.GAME_ID = gameCode;
		CoreConstants.ORIENTATION_TYPE = orientation;
		CoreConstants.PLATFORM_ID = platformId;
		CoreConstants.MARKET_ID = marketId;
		CoreConstants.PUBLISH_ID = publishId;

		// A null language makes setLanguageName throw NullPointerException, so the phone number is
		// then not loaded.
		setLanguageName(activity, language);

		// Only checks an existing grant and never requests the permission.
		if (PermissionUtil.hasSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
			StatusUtils.loadPhoneNumber(activity);
		}
	}

	/**
	 * Package-private variant without a publisher ID: PUBLISH_ID keeps whatever value it held, and
	 * nothing is logged.
	 */
	static void initCore(Activity activity, int gameId, int orientation, String langCode, int platformId, int marketId) {
		CoreConstants.GAME_ID = gameId;
		CoreConstants.ORIENTATION_TYPE = orientation;
		CoreConstants.PLATFORM_ID = platformId;
		CoreConstants.MARKET_ID = marketId;

		setLanguageName(activity, langCode);

		if (PermissionUtil.hasSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
			StatusUtils.loadPhoneNumber(activity);
		}
	}

	public static void setUserInfo(String userKey, String userId, int worldCode, int serverCode, String charKey) {
		CLog.d("", "UserKey=" + userKey + ",UserId=" + userId + ",WorldCode=" + worldCode + ",serverCode=" + serverCode
				+ "charKey=" + charKey);
		// Kept only in static fields, not in preferences, so these values last only as long as the
		// process.
		CoreConstants.USER_KEY = userKey;
		CoreConstants.USER_ID = userId;
		CoreConstants.WorldCode = worldCode;
		CoreConstants.ServerCode = serverCode;
		CoreConstants.CharKey = charKey;
	}

	public static String getLanguageName(Context context) {
		// Returns "en" when setLanguageName has never committed a value.
		return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("languageName", "en");
	}

	public static boolean setLanguageName(Context context, String langCode) {
		// Only this code is rewritten, "zh_CN" becoming "zh-CN"; any other code, such as "zh_TW",
		// is stored unchanged.
		if (langCode.equals("zh_CN")) {
			langCode = "zh-CN";
		}

		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		editor.putString("languageName", langCode);

		// 언어 설정시, 언어별 텍스트를 assets에서 로딩
		Text.readFileFromAssets(context, langCode);
		// The text is loaded before the commit, so it is loaded even when the commit returns
		// false.
		return editor.commit();
	}

	public static String getGameId(Context context) {
		// Returns the string "8" when no game ID was saved; initCore sets CoreConstants.GAME_ID
		// but never writes this key.
		return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("gameId", "8");
	}

	public static boolean setGameId(Context context, String gameId) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		editor.putString("gameId", gameId);
		return editor.commit();
	}

	public static String getCarrierCodeForTest(Context context) {
		// Returns the fixed default code when no carrier code was saved.
		return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("carrierCode", "45002");
	}

	public static boolean setCarrierCodeForTest(Context context, String carrierCode) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("carrierCode", carrierCode);
		return editor.commit();
	}

	public static String getUserId(Context context) {
		return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("userId", "");
	}

	public static boolean setUserId(Context context, String userId) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("userId", userId);
		return editor.commit();
	}

	public static String getUserType(Context context) {
		return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("userType", "");
	}

	public static boolean setUsertype(Context context, String usertype) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("userType", usertype);
		return editor.commit();
	}

	/**
	 * {"bwid":"value"}
	 * */
	public static String getBwId(Context context) {
		// The default is the two-character text "" (a pair of quote marks), not an empty string.
		return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("bwId", "\"\"");
	}

	public static boolean setBwId(Context context, String bwId) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		// This fallback is stored only if building the JSON fails. Otherwise a bwId of "abc" is
		// saved as {"bwid":"abc"}, and a null bwId gives {} because put removes a key whose value
		// is null.
		String tmpBwId = "\"\"";
		try {
			JSONObject root = new JSONObject();
			root.put("bwid", bwId);
			tmpBwId = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		editor.putString("bwId", tmpBwId);
		return editor.commit();
	}

	public static boolean isLive() {
		return CoreConstants.isLive();
	}

	public static void setLive(boolean isLive) {
		CoreConstants.setLive(isLive);
	}

	public static boolean isDebug() {
		return CoreConstants.IS_DEBUG;
	}

	public static void setDebug(boolean isDebug) {
		// Switches output from every public CLog log method on or off, since each of them checks
		// this flag.
		CoreConstants.IS_DEBUG = isDebug;
	}

	public static int getOrientation() {
		return CoreConstants.ORIENTATION_TYPE;
	}

	public static void setOrientation(int orietation) {
		CoreConstants.ORIENTATION_TYPE = orietation;
	}

	public static void activeAppFacebook(Context context) {
		// With no arguments this logs only the caller's class, method and line.
		CLog.i();
		try {
			// The class is looked up by name, so no compile-time dependency is needed. Any
			// failure, including a missing class, is printed and ignored.
			Class<?> clazz = Class.forName("com.facebook.AppEventsLogger");
			Method mtd = clazz.getMethod("activateApp", new Class[] { Context.class });
			mtd.invoke(null, new Object[] { context });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * SharedPreference Value 을 Key 값에 맞추어 받아오는 함수.
	 */
	public static String getStringPlayerPrefs(Context context, String PreName, String key) {
		// Unlike the other accessors, this reads any preferences file named by the caller and
		// returns "" for a missing key.
		SharedPreferences preference = context.getSharedPreferences(PreName, Context.MODE_PRIVATE);
		return preference.getString(key, "");
	}
}
