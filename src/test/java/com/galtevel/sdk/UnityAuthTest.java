/*
 * Tests the Unity auth bridge: each GaltevelSDKUnityPlugin.Auth call ends in records in
 * UnityPlayer.messages addressed to GaltevelSDKAndroidManager. received() reads those back as
 * "method message" strings. AuthTestBase, built with game 34, supplies mServer, mGame and the
 * await, awaitDialog and clickOk helpers. Guest login through Unity is the starting point for the
 * auto-login and logout tests.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.galtevel.auth.AuthTestBase;
import com.galtevel.core.common.Utils;
import com.galtevel.server.AuthEndpoints;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityAuthTest extends AuthTestBase {
	private static final int GAME = 34;

	public UnityAuthTest() {
		super(GAME);
	}

	@Before
	public void setUp() {
		// Cleared so each test sees only the messages it causes.
		UnityPlayer.messages.clear();
	}

	/** What Unity received ("method message" each), once something came; then forgets it. */
	private static List<String> received() {
		// Waits only until one message is there; messages that come later are left for the next
		// call.
		await(() -> !UnityPlayer.messages.isEmpty());
		List<String> got = new ArrayList<String>();
		// Copy and clear happen under the list's own lock, so nothing is cleared that was not
		// copied.
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages) {
				assertEquals("GaltevelSDKAndroidManager", m[0]);
				got.add(m[1] + " " + m[2]);
			}
			UnityPlayer.messages.clear();
		}
		return got;
	}

	/** The one message Unity received, which is onLoginSuccess: its JSON. */
	private static JSONObject loginSuccess() throws Exception {
		List<String> got = received();
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).startsWith("onLoginSuccess {"));
		// Cuts off the method name and space, leaving the JSON argument.
		return new JSONObject(got.get(0).substring("onLoginSuccess ".length()));
	}

	private static JSONObject guestLoginThroughUnity() throws Exception {
		GaltevelSDKUnityPlugin.Auth.initAuth();
		// With the default game settings both flags are true.
		assertEquals("[onInitAuthSuccess true,true]", received().toString());
		GaltevelSDKUnityPlugin.Auth.showGuestLoginView();
		clickOk(awaitDialog());
		return loginSuccess();
	}

	@Test
	public void initAuthSendsWhetherGuestAndMemberLoginsAreOpen() {
		// With these endpoint settings the second flag comes back false.
		AuthEndpoints.setGame(GAME, "2", true, true);
		GaltevelSDKUnityPlugin.Auth.initAuth();
		assertEquals("[onInitAuthSuccess true,false]", received().toString());
	}

	@Test
	public void guestLoginSendsTheSessionAsJson() throws Exception {
		JSONObject session = guestLoginThroughUnity();
		// A guest session reports userType "2".
		assertEquals("2", session.getString("userType"));
		// The tokens sent to Unity equal the ones stored after login.
		assertEquals(Utils.getInstance().loadSessionToken(mGame), session.getString("sessionToken"));
		assertEquals(Utils.getInstance().loadExtToken(mGame), session.getString("extendToken"));
	}

	@Test
	public void checkAutoLoginWithTheSavedTokenSendsTheSessionAsJson() throws Exception {
		guestLoginThroughUnity();
		String at = Utils.getInstance().loadAccessToken(mGame);
		GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
		JSONObject session = loginSuccess();
		assertEquals("2", session.getString("userType"));
		assertEquals(Utils.getInstance().loadSessionToken(mGame), session.getString("sessionToken"));
		// The auto-login request carries the access token the guest login saved.
		assertTrue(mServer.received("/account/auth/token").get(0).body.contains(at));
	}

	@Test
	public void logoutSendsLogoutSuccess() throws Exception {
		guestLoginThroughUnity();
		GaltevelSDKUnityPlugin.Auth.logout();
		assertEquals("[onLogoutSuccess ok]", received().toString());
		// Logout leaves the stored access token as "".
		assertEquals("", Utils.getInstance().loadAccessToken(mGame));
	}

	@Test
	public void autoLoginWithAStaleTokenSendsOnFailureAfterThePopup() {
		GaltevelSDKUnityPlugin.Auth.initAuth();
		// Drops the init message so only the auto-login result is read below.
		received();
		Utils.getInstance().saveAccessToken(mGame, "stale-token");
		// Kept so awaitDialog waits for a new dialog instead of returning an old one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
		clickOk(awaitDialog(before));
		// The failure reaches Unity only after the popup's OK is pressed.
		assertEquals("[onFailure 1]", received().toString());
	}
}
