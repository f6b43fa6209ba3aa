package com.galtevel.ingamesp.agree;

/**
 * 
 *	Agreement listener interface
 *
 */
public interface AgreeViewListener {
	/**
	 * Called when the agreement step ends, including straight away when consent was already
	 * stored.
	 */
	public void onClosedAgreement();
}
