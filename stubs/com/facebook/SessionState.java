/*
 * Stand-in for com.facebook.SessionState (Facebook SDK 3.x).
 */
package com.facebook;

public enum SessionState {
	/**
	 * Unlike the SDK, lacks OPENED_TOKEN_UPDATED.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
