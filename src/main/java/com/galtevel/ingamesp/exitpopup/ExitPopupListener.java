package com.galtevel.ingamesp.exitpopup;

/**
 * The exit button calls exitApplication. Any other close calls onPopupDismissed, never both.
 */
public interface ExitPopupListener {
	/**
	 * callback when the popup is dismissed without exiting
	 */
	public void onPopupDismissed();
	
	/**
	 * callback for exit the application
	 */
	public void exitApplication();
}
