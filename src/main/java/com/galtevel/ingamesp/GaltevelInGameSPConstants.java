/*
 * Holds the SDK's shared constants: asset and file path prefixes, preference names, the Unity
 * object name, ARGB colour ints and the version parts. The nested SDK interface builds the version
 * string that GaltevelInGameSP.Version exposes.
 */
package com.galtevel.ingamesp;

public interface GaltevelInGameSPConstants
{
	static final String GAME_LIST_URL = "http://m.games.example/";
	static final String PackageNameKey = "galtevel_pkg";

	static final String AssetsPath = "galtevel/ingamesp/";
	/**
	 * Derived paths are built from prefixes, so changing AssetsPath or FilePath moves every folder
	 * under them.
	 */
	static final String AssetsImagePath = AssetsPath + "image/";

	static final String FilePath = "galtevel/ingamesp/";

	static final String FloatingAlarmPrefName = "galtevel.pref.floating.alarm";
	static final String ServiceAgreementPrefName = "galtevel.pref.sms_agreement";
	static final String FloatingMenuIconImagePath = FilePath + "fm/image/icon/";

	static final String FileFloatingPath = "galtevel/ingamesp/fm/";
	static final String FileBannerImagePath = FilePath + "banner/image/";

	public final static String InGameSPUnityObjectName = "InGameSPAndroidPlugin";
	
	static final int BlueColor = 0xff002361;
	static final int WhiteColor = 0xfff3f4f8;
	/**
	 * The top byte is alpha, so this grey is partly transparent while the other two colours are
	 * opaque.
	 */
	static final int GrayColor = 0x7e00235f;
	
	static interface SDK
	{
		static final int Major = 2;
		static final int Minor = 5;
		static final int Build = 1;
		static final String Status = null;

		/**
		 * The string concatenation goes left to right: Major + "." already gives a String, so the
		 * char '.' is added as a character and not a number, which yields "2.5.1".
		 */
		static final String VERSION = Major + "." + Minor + '.' + Build;
	}
}
