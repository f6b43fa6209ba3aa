/*
 * Stand-in for com.facebook.SessionLoginBehavior (Facebook SDK 3.x); the stand-in's login dialog is the same
 * for every behaviour.
 */
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * Unlike the SDK, lacks SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
