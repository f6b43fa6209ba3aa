package com.galtevel.sdk;

import android.app.Activity;

/**
 * A game's start, as a game does it: GaltevelSDK.Core.initCore on the game Activity comes first.
 * Robolectric keeps static state across tests but gives each test a new Activity; initCore makes
 * GaltevelSDK.Pay and InGameSP work on it, as it does for a game whose Activity is made again.
 */
public final class GameUnderTest {
	private GameUnderTest() {
	}

	/**
	 * Arguments go straight to initCore in the same order; tests call this before using any other
	 * SDK module.
	 */
	public static void start(Activity game, int gameCode, int orientation, String languageCode, int platform, int marketCode, int publishType) {
		GaltevelSDK.Core.initCore(game, gameCode, orientation, languageCode, platform, marketCode, publishType);
	}
}
