package com.galtevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.Common;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.sdk.GameUnderTest;
import com.galtevel.server.AuthEndpoints;
import com.galtevel.server.GaltevelServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A game started through GameUnderTest (portrait, en, platform 1, market 5, publish 0) against the reset stand-in,
 * its login kinds all open and no maintenance, GaltevelAuth's Google and Facebook controllers cleared.
 * mListener, handed on by initAuth(), records what the game hears in mCalls.
 */
public abstract class AuthTestBase {
	private final int mGameCode;

	protected GaltevelServer mServer;
	protected Activity mGame;
	protected GaltevelAuth mAuth;
	protected final List<String> mCalls = new ArrayList<String>();

	protected final GaltevelAuthListener mListener = new GaltevelAuthListener() {
		public void onLogoutSuccess() { mCalls.add("logout"); }
		// Records the user type and whether st is empty. For example, a guest with a non-empty st
		// gives "login 2 false".
		public void onLoginSuccess(String st, String et, String utype) { mCalls.add("login " + utype + " " + st.isEmpty()); }
		public void onReboot(String st, String et, String utype) { mCalls.add("reboot " + utype + " " + st.isEmpty()); }
		public void onFailure(int result, String msg) { mCalls.add("failure " + result + " " + msg); }
		public void onInitAuthSuccess(boolean isGuest, boolean isLogin) { mCalls.add("init " + isGuest + " " + isLogin); }
		public void onInitAuthFailed() { mCalls.add("initFailed"); }
	};

	protected AuthTestBase(int gameCode) {
		mGameCode = gameCode;
	}

	@Before
	public void setUpGame() {
		mServer = GaltevelServer.start();
		mServer.reset();
		Common.setLive(true);
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(mGame, mGameCode, 1, "en", 1, 5, 0);
		AuthEndpoints.setGame(mGameCode, "1,2,3,4", true, true);
		AuthEndpoints.setMaintenance(mGameCode, null, null);
		mAuth = GaltevelAuth.getInstance();
		// GaltevelAuth is a singleton, so controllers left by an earlier test are cleared.
		mAuth.mGooglePlayController = null;
		mAuth.mFacebookController = null;
	}

	/** GaltevelSDK.Auth.initAuth with mListener, until it succeeded; then forgets the call. */
	protected void initAuth() {
		GaltevelSDK.Auth.initAuth(mListener);
		// Waits only for the exact form "init true true". Any other outcome fails on the 10 s
		// timeout.
		await(() -> mCalls.contains("init true true"));
		mCalls.clear();
	}

	/**
	 * Each round runs the main looper, checks, then sleeps 20 ms so background threads can
	 * progress. It fails after 10 s. An interrupt returns without the condition being met.
	 */
	protected static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	protected static boolean dialogShown(AlertDialog before) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Ignores progress dialogs, the dialog given, and dialogs no longer showing.
		return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
	}

	/** The popup (no progress dialog) showing after the one given, once it shows. */
	protected static AlertDialog awaitDialog(AlertDialog before) {
		await(() -> dialogShown(before));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static AlertDialog awaitDialog() {
		return awaitDialog(null);
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The looper is run so the click's handlers finish before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The SDK's popups have their OK on the negative button. */
	protected static void clickOk(AlertDialog dialog) {
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	protected static String dialogMessage(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Guest login through the popup, until the game heard it; forgets the call, gives the user number. */
	protected int loginAsGuest() {
		GaltevelSDK.Auth.showGuestLoginView();
		clickOk(awaitDialog());
		await(() -> mCalls.contains("login 2 false"));
		mCalls.clear();
		// Reads the user number stored by the login. parseInt throws if it is not numeric.
		return Integer.parseInt(AuthCommon.getUserNo(mGame));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected activity before building it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen GaltevelSDK.Auth.showLoginView opened, after a click on the button with this id. */
	protected GaltevelLoginGUIActivity clickOnLoginScreen(String button) {
		GaltevelSDK.Auth.showLoginView();
		GaltevelLoginGUIActivity screen = start(GaltevelLoginGUIActivity.class, shadowOf(mGame).getNextStartedActivity());
		// Returns the screen so the caller can check it after the click.
		screen.findViewById(id(screen, button)).performClick();
		return screen;
	}

	protected static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
