/*
 * Callback pair that reports whether a floating operation succeeded or failed.
 */
package com.galtevel.ingamesp.floating;

public interface FloatingListener {
	public void onSucess();
	public void onFailure();
}
