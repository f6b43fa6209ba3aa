/*
 * Callback pair for a social login: token and name on success, nothing on failure.
 */
package com.galtevel.auth.googleplus;

public interface SocialLoginListener {

	public void onSuccess(String token, String name);
	public void onFailure();
}
