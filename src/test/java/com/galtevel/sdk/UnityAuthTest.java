package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.Utils;
import com.galtevel.server.AuthEndpoints;
import com.galtevel.server.GaltevelServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityAuthTest {
	private static final int GAME = 34;

	private GaltevelServer mServer;
	private Activity mGame;

	@Before
	public void setUp() {
		mServer = GaltevelServer.start();
		mServer.reset();
		Common.setLive(true);
		UnityPlayer.messages.clear();
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(mGame, GAME, 1, "en", 1, 5, 0);
		AuthEndpoints.setGame(GAME, "1,2,3,4", true, true);
		AuthEndpoints.setMaintenance(GAME, null, null);
		GaltevelAuth.getInstance().mGooglePlayController = null;
		GaltevelAuth.getInstance().mFacebookController = null;
	}

	/** What Unity received ("method message" each), once something came; then forgets it. */
	private static List<String> received() {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.messages) {
				if (!UnityPlayer.messages.isEmpty()) {
					List<String> got = new ArrayList<String>();
					for (String[] m : UnityPlayer.messages) {
						assertEquals("GaltevelSDKAndroidManager", m[0]);
						got.add(m[1] + " " + m[2]);
					}
					UnityPlayer.messages.clear();
					return got;
				}
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		fail("Unity received nothing");
		return null;
	}

	/** Clicks OK on the popup the SDK shows, once it shows. */
	private static void clickOk(AlertDialog before) {
		long deadline = System.currentTimeMillis() + 10000;
		AlertDialog dialog;
		while (((dialog = ShadowAlertDialog.getLatestAlertDialog()) == before || dialog instanceof ProgressDialog || !dialog.isShowing())) {
			assertTrue("no popup", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** The one message Unity received, which is onLoginSuccess: its JSON. */
	private static JSONObject loginSuccess() throws Exception {
		List<String> got = received();
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).startsWith("onLoginSuccess {"));
		return new JSONObject(got.get(0).substring("onLoginSuccess ".length()));
	}

	private static JSONObject loginAsGuest() throws Exception {
		GaltevelSDKUnityPlugin.Auth.initAuth();
		assertEquals("[onInitAuthSuccess true,true]", received().toString());
		GaltevelSDKUnityPlugin.Auth.showGuestLoginView();
		clickOk(null);
		return loginSuccess();
	}

	@Test
	public void initAuthSendsWhetherGuestAndMemberLoginsAreOpen() {
		AuthEndpoints.setGame(GAME, "2", true, true);
		GaltevelSDKUnityPlugin.Auth.initAuth();
		assertEquals("[onInitAuthSuccess true,false]", received().toString());
	}

	@Test
	public void guestLoginSendsTheSessionAsJson() throws Exception {
		JSONObject session = loginAsGuest();
		assertEquals("2", session.getString("userType"));
		assertEquals(Utils.getInstance().loadSessionToken(mGame), session.getString("sessionToken"));
		assertEquals(Utils.getInstance().loadExtToken(mGame), session.getString("extendToken"));
	}

	@Test
	public void checkAutoLoginWithTheSavedTokenSendsTheSessionAsJson() throws Exception {
		loginAsGuest();
		String at = Utils.getInstance().loadAccessToken(mGame);
		GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
		JSONObject session = loginSuccess();
		assertEquals("2", session.getString("userType"));
		assertEquals(Utils.getInstance().loadSessionToken(mGame), session.getString("sessionToken"));
		assertTrue(mServer.received("/account/auth/token").get(0).body.contains(at));
	}

	@Test
	public void logoutSendsLogoutSuccess() throws Exception {
		loginAsGuest();
		GaltevelSDKUnityPlugin.Auth.logout();
		assertEquals("[onLogoutSuccess ok]", received().toString());
		assertEquals("", Utils.getInstance().loadAccessToken(mGame));
	}

	@Test
	public void autoLoginWithAStaleTokenSendsOnFailureAfterThePopup() {
		GaltevelSDKUnityPlugin.Auth.initAuth();
		received();
		Utils.getInstance().saveAccessToken(mGame, "stale-token");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
		clickOk(before);
		assertEquals("[onFailure 1]", received().toString());
	}
}
