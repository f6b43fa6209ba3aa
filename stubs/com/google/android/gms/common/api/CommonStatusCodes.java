/*
 * Stand-in for com.google.android.gms.common.api.CommonStatusCodes (Google Play Services 7.x): the codes the
 * SDK switches on, with their real values.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
}
