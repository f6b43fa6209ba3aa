/*
 * Tests that results of the Unity plugin's InGameSP calls reach Unity as messages addressed to
 * GaltevelSDKAndroidManager. Each test drives the plugin and lets queued work run through settle
 * or waitFor from InGameTestBase. It then compares the whole message log, flattened by unity(),
 * with one expected string. UnityPlayer.messages is static and shared, so it is cleared before
 * each test.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.ingamesp.InGameTestBase;
import com.galtevel.ingamesp.agree.Agreement;
import com.galtevel.ingamesp.exitpopup.ExitPopupActivity;
import com.galtevel.sdk.GaltevelSDKUnityPlugin.InGameSP;
import com.galtevel.server.InGameEndpoints;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityInGameTest extends InGameTestBase {

	@Before
	public void clearUnity() {
		// Without this, messages from an earlier test would remain in the static list and break
		// every expected string.
		UnityPlayer.messages.clear();
	}

	/** What Unity received, as method(message) ..., each sent to GaltevelSDKAndroidManager. */
	private static String unity() {
		StringBuilder got = new StringBuilder();
		// The list is locked while it is read because messages can arrive from other threads, as
		// the waitFor calls in the floating-menu test rely on.
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages) {
				assertEquals("GaltevelSDKAndroidManager", m[0]);
				got.append(m[1]).append('(').append(m[2]).append(") ");
			}
		}
		// Trim drops the trailing space after the last entry, and an empty log gives "".
		return got.toString().trim();
	}

	@Test
	public void fullBannerResultsReachUnity() throws Exception {
		CoreConstants.IsBannerVisibleOnAppStarted = false;
		// Nothing is held yet, so this call ends at once with closeFullBannerNothing carrying the
		// id passed in, 12_F.
		InGameSP.showFullBanner("12_F");
		InGameEndpoints.hold("F", null, 102, 3, "stage=7");
		// This second request finds the banner held under F. Clicking its image produces
		// onMoveInGame with the held data (stage=7), then closeFullBannerUser(F).
		InGameSP.showFullBanner("12_F");
		settle();
		((ImageView) find(mainLayout(), ScrollView.class).get(0).getChildAt(0)).performClick();
		assertEquals("closeFullBannerNothing(12_F) onMoveInGame(stage=7) closeFullBannerUser(F)", unity());
	}

	@Test
	public void exitPopupResultsReachUnity() throws Exception {
		InGameSP.initExitPopup();
		InGameSP.requestExitPopupInfo();
		settle();
		// Index 1 is Cancel, which gives onExitPopupDismissed. Index 2 is Exit, which gives
		// exitApplication.
		for (int button = 1; button <= 2; button++) { // Cancel, then Exit
			InGameSP.showExitPopup();
			ActivityController<ExitPopupActivity> popup = Robolectric.buildActivity(ExitPopupActivity.class, shadowOf(mGame).getNextStartedActivity()).setup();
			find(popup.get().getWindow().getDecorView(), Button.class).get(button).performClick();
			// The popup's lifecycle is ended before the next showExitPopup starts another one.
			popup.pause().stop().destroy();
		}
		assertEquals("onExitPopupDismissed() exitApplication()", unity());
	}

	@Test
	public void agreementCloseReachesUnity() {
		// The agreement is already stored, so showAgreement answers OK at once. That is why the
		// assert needs no settle first.
		Agreement.getInstance().setServiceAgreement(mGame, true); // agreed on an earlier start
		InGameSP.showAgreement();
		assertEquals("onAgreementClosed(OK)", unity());
	}

	@Test
	public void floatingMenuResultsReachUnity() throws Exception {
		CoreConstants.GAME_ID = 8;
		InGameSP.initFloatingMenu(10, 20);
		InGameSP.requestFloatingMenuInfo();
		waitFor(() -> UnityPlayer.messages.size() == 1);
		// After one success, the server answers this path with 500, so the second request ends in
		// onFloatingFailure.
		mServer.fail("/floating/menu", 500);
		InGameSP.requestFloatingMenuInfo();
		waitFor(() -> UnityPlayer.messages.size() == 2);
		assertEquals("onFloatingSuccess() onFloatingFailure()", unity());
	}
}
