package com.nhn.android.appstore.iap.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief json 데이터를 파싱하기 위한 필요한 기능들을 제공하는 유틸리티 클래스.
 */
public class SimpleJsonParser {

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Read And Write Mechanism

	/**
	 * json string 으로부터 JSONObject 를 생성한다. 이 과정에서 JSONException 이 발생한다면 에러 로그를 남기되 빈 JSONObject 를 return 한다.
	 * 
	 * @param jsonText json 이 쓰여진 문자열
	 * @return parsing 된 JSONObject
	 */
	public static JSONObject readFromText(String jsonText) {
		// Never returns null; a JSONException while parsing gives an empty JSONObject, so callers
		// can read keys from it without a null check.
		return readFromTextSilently(jsonText);
	}

	/**
	 * json text 형태의 원문으로부터 String value 를 얻어오기 위한 편의 메소드. json text format 이 아닐 때 에러 발생 시 에러 로그를 남기되 빈 문자열을 return
	 * 처리한다.
	 * 
	 * @param jsonText json text format 으로 이루어진 원문.
	 * @param key 가져 올 String value 값의 key 값
	 * @return 해당 key 값에 해당하는 String value
	 */
	public static String getStringValueFromJsonText(String jsonText, String key) {
		JSONObject jsonObject = readFromTextSilently(jsonText);
		return getStringValueSilently(jsonObject, key);
	}

	/**
	 * 주어진 json string 의 데이터를 이용해 JSONObject 를 생성한다. 이 과정에서 json 파싱 에러가 나면 error 로그를 남기되, 빈
	 * JSONObject 를 리턴한다.
	 * 
	 * @param jsonString json 문자열.
	 * @return 생성된 JSONObject
	 */
	private static JSONObject readFromTextSilently(String jsonString) {
		// The initial null is always replaced, either by the parsed object or by the empty
		// fallback.
		JSONObject sourceJsonObject = null;

		try {
			sourceJsonObject = new JSONObject(jsonString);
		} catch (JSONException exception) {
			// Only JSONException is caught here; the empty object is the fallback for text that is
			// not a JSON object.
			Log.e("NIAP", "[SimpleJsonParser] json parsing error has occured!", exception);
			sourceJsonObject = new JSONObject();
		}

		return sourceJsonObject;
	}

	/**
	 * json object 로부터 String value 를 가져온다. json parsing 에러가 날 경우 에러 로그를 남기되 빈 문자열이 리턴
	 * 
	 * @param sourceJsonObject String value 를 가져올 JSONObject
	 * @param key String value key 값
	 * @return 찾아낸 String value
	 */
	public static String getStringValue(JSONObject sourceJsonObject, String key) {
		return getStringValueSilently(sourceJsonObject, key);
	}

	/**
	 * json object 로부터 String value 를 가져온다. json parsing 에러가 날 경우 에러 로그를 남기되 빈 문자열이 리턴
	 * 
	 * @param sourceJsonObject String value 를 가져올 JSONObject
	 * @param key String value key 값
	 * @return 찾아낸 String value
	 */
	private static String getStringValueSilently(JSONObject sourceJsonObject, String key) {
		String value;
		try {
			// Any exception, including a missing key or a null object, ends in "", so a failed
			// read cannot be told apart from a stored empty string.
			value = sourceJsonObject.getString(key);
		} catch (Exception exception) {

			Log.e("NIAP", "[SimpleJsonParser] retrieving string value from json object error has occured! key : " + key, exception);
			value = "";
		}
		return value;
	}

	/**
	 * json object 로 String value 값을 저장한다. 데이터 저장에 실패할 경우 에러 로그를 남기되 빈 문자열로 데이터를 저장한다.
	 * 
	 * @param targetJsonObject String value 값을 삽입할 JSONObject
	 * @param key String value 의 key 값
	 * @param value String value
	 */
	public static void putStringValue(JSONObject targetJsonObject, String key, String value) {
		putStringValueSilently(targetJsonObject, key, value);
	}

	/**
	 * json object 로 String value 값을 저장한다. 데이터 저장에 실패할 경우 에러 로그를 남기되 빈 문자열로 데이터를 저장한다.
	 * 
	 * @param targetJsonObject String value 값을 삽입할 JSONObject
	 * @param key String value 의 key 값
	 * @param value String value
	 */
	private static void putStringValueSilently(JSONObject targetJsonObject, String key, String value) {
		try {
			// On failure the same key is retried with "". If the key itself caused the failure,
			// the retry fails too and the object is left unchanged, with the error only logged.
			targetJsonObject.put(key, value);
		} catch (Exception exception) {

			Log.e("NIAP", "[SimpleJsonParser] put string value from json object error has occured! key : " + key + ", value : " + value, exception);
			try {
				targetJsonObject.put(key, "");
			} catch (Exception nestedException) {

				Log.e("NIAP", "[SimpleJsonParser] put string value got critical error! skip this processing.. key : " + key + ", value : " + value,
						exception);
			}
		}
	}

}
