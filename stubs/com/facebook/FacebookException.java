/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK 3.x): what a failed login hands the
 * Session.StatusCallback.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
