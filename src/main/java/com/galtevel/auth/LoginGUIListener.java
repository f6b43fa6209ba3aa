/*
 * Callback pair through which a login, join or convert call reports its outcome.
 */
package com.galtevel.auth;

public interface LoginGUIListener {
	public void onSuccess();
	public void onFailure();
}
