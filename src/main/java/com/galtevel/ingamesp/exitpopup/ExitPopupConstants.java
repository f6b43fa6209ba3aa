/*
 * Shared strings for the exit popup: a log tag, default portrait and landscape banner image paths,
 * two banner codes and a package-name key.
 */
package com.galtevel.ingamesp.exitpopup;

interface ExitPopupConstants {
	String Tag = "ExitPopup";
	
	public static String DefaultBannerPortraitImagePath   = "galtevel/ingamesp/image/exitpopup_default_banner_624x720";
	public static String DefaultBannerLandscapeImagePath  = "galtevel/ingamesp/image/exitpopup_default_banner_986x432";
	
	public static final String BannerCodeForExitPopup = "E1";
	public static final String BannerCodeForMoreGame  = "E2";
	
	public static final String PackageNameKey = "galtevel_pkg";
}
