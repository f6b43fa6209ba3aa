/*
 * Stand-in for com.facebook.FacebookOperationCanceledException (Facebook SDK 3.x): what a login the user
 * cancelled hands the Session.StatusCallback.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
