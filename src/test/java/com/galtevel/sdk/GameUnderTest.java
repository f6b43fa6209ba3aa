package com.galtevel.sdk;

import android.app.Activity;

import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.pay.GaltevelPay;

/**
 * A game's start, as a game does it: GaltevelSDK.Core.initCore on the game Activity comes first.
 * GaltevelSDK.Pay and InGameSP make their module objects once, from that Activity, when the game's
 * classes load; Robolectric keeps static state across tests but gives each test a new Activity, so
 * they are made again here, the same way, for each test's game Activity.
 */
public final class GameUnderTest {
	private GameUnderTest() {
	}

	public static void start(Activity game, int gameCode, int orientation, String languageCode, int platform, int marketCode, int publishType) {
		GaltevelSDK.Core.initCore(game, gameCode, orientation, languageCode, platform, marketCode, publishType);
		if (GaltevelSDK.InGameSP.IGS.getActivity() != game) {
			GaltevelSDK.InGameSP.IGS = new GaltevelInGameSP(game);
		}
		GaltevelSDK.Pay.pay = new GaltevelPay(game);
	}
}
