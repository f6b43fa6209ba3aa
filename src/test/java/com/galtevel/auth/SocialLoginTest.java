/*
 * Robolectric tests for Facebook and Google sign-in through GaltevelAuthActivity, covering login,
 * auto-login, sign-up, guest conversion and logout. The Session, GoogleAuthUtil and
 * ConnectionResult classes used here expose hooks such as cancelNextLogin, failNextLogin and
 * cancelNextResolution, which let a test make the next sign-in fail. Every flow starts
 * GaltevelAuthActivity. signIn runs that activity and waits until it finishes and either a
 * listener callback or a new popup appears; the test then checks mCalls, the stored names and
 * tokens, and what the server received.
 */
package com.galtevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.server.AuthEndpoints;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends AuthTestBase {
	/**
	 * Values the SDK puts in the LOGIN_INTENT_TYPE extra of the auth activity's intent.
	 */
	private static final int GOOGLE = 0;
	private static final int FACEBOOK = 1;

	public SocialLoginTest() {
		// Game id 32 for the base class.
		super(32);
	}

	@Before
	public void setUp() {
		// The Facebook session is static, so it is cleared before initAuth so that no session
		// carries over from an earlier test.
		Session.setActiveSession(null);
		initAuth();
	}

	/** Runs the GaltevelAuthActivity the SDK started (0 Google, 1 Facebook) until the game hears or a popup shows. */
	private void signIn(int type) {
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(GaltevelAuthActivity.class.getName(), intent.getComponent().getClassName());
		// A default of -1 makes the check fail when the extra is missing.
		assertEquals(type, intent.getIntExtra(AuthConstants.LOGIN_INTENT_TYPE, -1));
		// The callback count and latest dialog are read before the activity runs, so the wait
		// below only ends on a callback or popup that this sign-in produced.
		int calls = mCalls.size();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		GaltevelAuthActivity activity = Robolectric.buildActivity(GaltevelAuthActivity.class, intent).setup().get();
		await(() -> activity.isFinishing() && (mCalls.size() > calls || dialogShown(before)));
	}

	/**
	 * Starts the member screen from the given intent and clicks one of its buttons, e.g. the
	 * Facebook or Google sign-up button.
	 */
	private GaltevelMemberActivity clickOnMemberScreen(Intent intent, String button) {
		GaltevelMemberActivity member = start(GaltevelMemberActivity.class, intent);
		member.findViewById(id(member, button)).performClick();
		return member;
	}

	@Test
	public void facebookLoginFromTheLoginScreenSavesTheFacebookName() {
		GaltevelLoginGUIActivity screen = clickOnLoginScreen("login_gui_facebook_btn");
		signIn(FACEBOOK);
		// Facebook login reports type 3 and stores the Facebook account name both as the Facebook
		// name and as the user id. The saved Facebook token must be the one posted to the login
		// endpoint, and the login screen finishes.
		assertEquals("[login 3 false]", mCalls.toString());
		assertEquals(Session.ACCOUNT_NAME, AuthCommon.getFacebookName(mGame));
		assertEquals(Session.ACCOUNT_NAME, Common.getUserId(mGame));
		assertTrue(mServer.received("/account/auth/login/facebook").get(0).body.contains(Utils.getInstance().loadFacebookToken(mGame)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelledOrFailedFacebookSignInShowsTheErrorAndReportsFailure() {
		// A cancelled sign-in and a failed one ("network down") both show the Text.values[50]
		// popup and report failure 1 with "Facebook client error". Neither leaves an active
		// session or sends a request to the server.
		Session.cancelNextLogin();
		mAuth.loginByFaceBook(mGame, null);
		signIn(FACEBOOK);
		AlertDialog dialog = awaitDialog();
		assertEquals(Text.values[50], dialogMessage(dialog));
		clickOk(dialog);
		assertEquals("[failure 1 Facebook client error]", mCalls.toString());

		// Cleared so the second attempt is checked alone.
		mCalls.clear();
		Session.failNextLogin("network down");
		mAuth.loginByFaceBook(mGame, null);
		signIn(FACEBOOK);
		clickOk(awaitDialog());
		assertEquals("[failure 1 Facebook client error]", mCalls.toString());
		assertNull(Session.getActiveSession());
		assertTrue(mServer.received("/account/auth/login/facebook").isEmpty());
	}

	@Test
	public void googleLoginSavesTheGoogleTokenAndAutoLoginSignsInThroughGoogleAgain() {
		clickOnLoginScreen("login_gui_google_btn");
		signIn(GOOGLE);
		// Google login reports type 4; the stored Google token must be the one posted to the
		// googleplus endpoint.
		assertEquals("[login 4 false]", mCalls.toString());
		String token = AuthCommon.loadGoogleToken(mGame);
		assertTrue(token, mServer.received("/account/auth/login/googleplus").get(0).body.contains(token));
		assertEquals(GoogleAuthUtil.DISPLAY_NAME, AuthCommon.getGooglePlusName(mGame));
		String no = AuthCommon.getUserNo(mGame);

		mCalls.clear();
		// For a Google user, auto-login runs the Google sign-in activity again rather than posting
		// the saved access token. It keeps the same user number and posts a second googleplus
		// login, while /account/auth/token is never called.
		GaltevelSDK.Auth.checkAutoLogin();
		signIn(GOOGLE);
		assertEquals("[login 4 false]", mCalls.toString());
		assertEquals(no, AuthCommon.getUserNo(mGame));
		assertEquals(2, mServer.received("/account/auth/login/googleplus").size());
		assertTrue(mServer.received("/account/auth/token").isEmpty());
	}

	@Test
	public void cancelledGoogleAccountPickerShowsTheErrorAndReportsFailure() {
		// A cancelled account picker shows the Text.values[50] popup, reports failure 1 with
		// "Googleplay client error" and stores no user type.
		ConnectionResult.cancelNextResolution();
		mAuth.loginByGooglePlay(mGame, null);
		signIn(GOOGLE);
		AlertDialog dialog = awaitDialog();
		assertEquals(Text.values[50], dialogMessage(dialog));
		clickOk(dialog);
		assertEquals("[failure 1 Googleplay client error]", mCalls.toString());
		assertEquals("", Common.getUserType(mGame));
	}

	@Test
	public void signUpWithFacebookOrGoogleRebootsAsTheSocialMember() {
		Intent join = new Intent(mGame, GaltevelMemberActivity.class).putExtra(AuthConstants.IS_JOIN, true);
		GaltevelMemberActivity member = clickOnMemberScreen(join, "member_facebook_btn");
		signIn(FACEBOOK);
		assertEquals("[reboot 3 false]", mCalls.toString());
		// Facebook sign-up reboots with type 3 and finishes the member screen with result code
		// 7777.
		assertEquals(7777, shadowOf(member).getResultCode());
		assertTrue(member.isFinishing());

		mCalls.clear();
		// The same join intent is reused for the Google button, which reboots with type 4 and
		// stores user type "4".
		clickOnMemberScreen(join, "member_google_btn");
		signIn(GOOGLE);
		assertEquals("[reboot 4 false]", mCalls.toString());
		assertEquals("4", Common.getUserType(mGame));
	}

	@Test
	public void guestConversionWithFacebookOrGoogleTurnsTheGuestIntoThatAccount() {
		int guest = loginAsGuest();
		GaltevelSDK.Auth.showConvertMember();
		clickOnMemberScreen(shadowOf(mGame).getNextStartedActivity(), "member_facebook_btn");
		signIn(FACEBOOK);
		assertEquals("[reboot 3 false]", mCalls.toString());
		// After converting with Facebook the server lists the guest's own number as type 3, and
		// the client keeps that number.
		assertEquals(3, AuthEndpoints.userType(guest));
		assertEquals(guest + "", AuthCommon.getUserNo(mGame));

		mCalls.clear();
		// A guest is logged in again and converted with Google instead, which must leave that
		// number as type 4 on the server.
		guest = loginAsGuest();
		GaltevelSDK.Auth.showConvertMember();
		clickOnMemberScreen(shadowOf(mGame).getNextStartedActivity(), "member_google_btn");
		signIn(GOOGLE);
		assertEquals("[reboot 4 false]", mCalls.toString());
		assertEquals(4, AuthEndpoints.userType(guest));
	}

	@Test
	public void guestConversionWithGoogleKeepsAKoreanPlayerName() {
		int guest = loginAsGuest();
		GaltevelSDK.Auth.showConvertMember();
		clickOnMemberScreen(shadowOf(mGame).getNextStartedActivity(), "member_google_btn");
		// Google Play Services hands the SDK a player whose display name is Korean
		String token = GoogleAuthUtil.getToken(mGame, GoogleAuthUtil.ACCOUNT_EMAIL, "audience:server:client_id:x");
		// The success callback is called directly with the token and name, skipping the auth
		// activity, so the name must be stored unchanged as the Google+ name.
		mAuth.mGooglePlayListener.onSuccess(token, "김하늘");
		await(() -> !mCalls.isEmpty());
		assertEquals("[reboot 4 false]", mCalls.toString());
		assertEquals(4, AuthEndpoints.userType(guest));
		assertEquals("김하늘", AuthCommon.getGooglePlusName(mGame));
	}

	@Test
	public void guestCannotTakeAFacebookAccountThatAlreadyExists() {
		// This first Facebook login creates the Facebook account on the server, so the guest's
		// later conversion to the same account is refused.
		mAuth.loginByFaceBook(mGame, null);
		signIn(FACEBOOK);
		int guest = loginAsGuest();
		GaltevelSDK.Auth.showConvertMember();
		clickOnMemberScreen(shadowOf(mGame).getNextStartedActivity(), "member_facebook_btn");
		signIn(FACEBOOK);
		// The refusal shows Text.values[21], reports nothing, leaves the guest as type 2 on the
		// server and closes the Facebook session.
		assertEquals(Text.values[21], dialogMessage(awaitDialog()));
		assertEquals("[]", mCalls.toString());
		assertEquals(2, AuthEndpoints.userType(guest));
		assertNull(Session.getActiveSession());
	}

	@Test
	public void logoutAfterSocialLoginsClearsTheClientsTokens() {
		mAuth.loginByFaceBook(mGame, null);
		signIn(FACEBOOK);
		mAuth.loginByGooglePlay(mGame, null);
		signIn(GOOGLE);
		// Both clients hold a login before logout: the Google client is connected and a Facebook
		// token is saved.
		assertTrue(mAuth.getGoogleApiClient().isConnected());
		assertFalse(mAuth.mFacebookController.getSavedAccessToken().isEmpty());
		mCalls.clear();

		GaltevelSDK.Auth.logout();
		await(() -> !mCalls.isEmpty());
		assertEquals("[logout]", mCalls.toString());
		// Logout empties the saved Facebook token, disconnects the Google client, clears the
		// default Google account and empties the stored Google token.
		assertEquals("", mAuth.mFacebookController.getSavedAccessToken());
		assertFalse(mAuth.getGoogleApiClient().isConnected());
		assertNull(GoogleAuthUtil.getDefaultAccount(mGame));
		assertEquals("", AuthCommon.loadGoogleToken(mGame));
	}
}
