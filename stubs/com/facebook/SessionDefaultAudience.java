/*
 * Stand-in for com.facebook.SessionDefaultAudience (Facebook SDK 3.x).
 */
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * Unlike the SDK, lacks NONE, ONLY_ME, EVERYONE.
	 */
	FRIENDS
}
