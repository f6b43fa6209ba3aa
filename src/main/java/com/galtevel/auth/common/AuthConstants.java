/*
 * Holds key strings and login-type codes: Google is 0 and Facebook is 1.
 */
package com.galtevel.auth.common;

public class AuthConstants {
	public static String LOGIN_INTENT_TYPE = "loginIntentType";
	public static int LOGIN_INTENT_TYPE_GOOGLE = 0;
	public static int LOGIN_INTENT_TYPE_FACEBOOK = 1;
	public static String IS_JOIN = "isJoin";
}
