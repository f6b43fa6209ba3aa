/*
 * Callback that AgreeActivity invokes once both required agreements are confirmed.
 */
package com.galtevel.auth.agree;

public interface AgreeViewListener {
	public void onClosedAgreement();
}
