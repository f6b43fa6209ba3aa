/*
 * Robolectric tests for the Galtevel account flows: init, auto-login, the login screen, guest
 * login, sign-up, guest conversion, the my-info page and logout. Each test configures the test
 * server through AuthEndpoints or mServer, then drives an SDK entry point or a screen. It waits
 * for the listener callbacks, which mCalls records as strings such as "login 2 false". It then
 * checks the stored user state, the popups and toasts shown, and the request bodies the server
 * received. setUp calls initAuth before every test. Most tests log in first, because the later
 * step reads the token or user number that login stored.
 */
package com.galtevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.cwebview.CWebViewActivity;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.sdk.GaltevelSDKUnityPlugin;
import com.galtevel.server.AuthEndpoints;

import java.net.URLDecoder;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GaltevelAuthTest extends AuthTestBase {
	/**
	 * Game id passed to the base class and to AuthEndpoints.setGame and setMaintenance, so
	 * server-side settings reach the game under test.
	 */
	private static final int GAME = 31;

	public GaltevelAuthTest() {
		super(GAME);
	}

	@Before
	public void setUp() {
		initAuth();
	}

	/**
	 * Walks every view attached to the shadow window manager and keeps the text of the last
	 * LoginToastView it meets, because the loop does not stop at the first match; returns null
	 * when no toast view is attached.
	 */
	private String lastToast() {
		WindowManager wm = (WindowManager) mGame.getSystemService(Context.WINDOW_SERVICE);
		String text = null;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof LoginToastView) text = ((TextView) view).getText().toString();
		}
		return text;
	}

	private GaltevelMemberActivity fillMember(Intent intent, String id) {
		GaltevelMemberActivity member = start(GaltevelMemberActivity.class, intent);
		((TextView) member.findViewById(id(member, "member_id_edt"))).setText(id);
		((TextView) member.findViewById(id(member, "member_pw_edt"))).setText("pw1234");
		((TextView) member.findViewById(id(member, "member_email_edt"))).setText(id + "@mail.example");
		return member;
	}

	@Test
	public void initAuthStoresTheGamesLoginKindsAndFlags() {
		// "2,4" enables only login kinds 2 (guest) and 4 (Google), as the four getUse checks
		// confirm; the two flags end up as the banner and notice start-up settings in
		// CoreConstants.
		AuthEndpoints.setGame(GAME, "2,4", false, true);
		GaltevelSDK.Auth.initAuth(mListener);
		await(() -> !mCalls.isEmpty());
		assertEquals("[init true true]", mCalls.toString());
		assertFalse(AuthCommon.getUseGaltevelLogin(mGame));
		assertTrue(AuthCommon.getUseGuestLogin(mGame));
		assertFalse(AuthCommon.getUseFacebookLogin(mGame));
		assertTrue(AuthCommon.getUseGoogleLogin(mGame));
		assertFalse(CoreConstants.IsBannerVisibleOnAppStarted);
		assertTrue(CoreConstants.IsNoticeVisibleOnAppStarted);
	}

	@Test
	public void initAuthFailingAllowsEveryLoginAndReportsFailure() {
		AuthEndpoints.setGame(GAME, "2", true, true);
		// With the current-game lookup failing, init falls back to allowing every login kind, so
		// member and Facebook login come out enabled although "2" alone would not enable them.
		mServer.fail("/account/auth/game/current", 500);
		GaltevelSDK.Auth.initAuth(mListener);
		await(() -> !mCalls.isEmpty());
		assertEquals("[initFailed]", mCalls.toString());
		assertTrue(AuthCommon.getUseGaltevelLogin(mGame) && AuthCommon.getUseFacebookLogin(mGame));
	}

	@Test
	public void checkAutoLoginUsesTheSavedTokenOrOpensTheLoginScreen() {
		// No token is saved yet, so instead of a callback the login screen is the next activity
		// started; the test starts it from that intent.
		GaltevelSDK.Auth.checkAutoLogin();
		start(GaltevelLoginGUIActivity.class, shadowOf(mGame).getNextStartedActivity());

		loginAsGuest();
		// Read after the guest login so the auto-login below can be checked against the exact
		// token it posts to /account/auth/token.
		String at = Utils.getInstance().loadAccessToken(mGame);
		GaltevelSDK.Auth.checkAutoLogin();
		await(() -> !mCalls.isEmpty());
		assertEquals("[login 2 false]", mCalls.toString());
		assertTrue(mServer.received("/account/auth/token").get(0).body.contains(at));
	}

	@Test
	public void autoLoginWithATokenTheServerDoesNotKnowReportsFailureAfterThePopup() {
		// The server does not know this token, so the auto-login check fails; onFailure (code 1,
		// no message) only arrives after the popup's OK is clicked.
		Utils.getInstance().saveAccessToken(mGame, "stale-token");
		GaltevelSDK.Auth.checkAutoLogin();
		AlertDialog dialog = awaitDialog();
		assertEquals(Text.values[50], dialogMessage(dialog));
		clickOk(dialog);
		assertEquals("[failure 1 null]", mCalls.toString());
	}

	@Test
	public void loginScreenWithRightPasswordLogsInAndShowsTheToast() {
		AuthEndpoints.member("kim01", "secret1");
		GaltevelSDK.Auth.showLoginView();
		GaltevelLoginGUIActivity screen = start(GaltevelLoginGUIActivity.class, shadowOf(mGame).getNextStartedActivity());
		((TextView) screen.findViewById(id(screen, "login_gui_id_edt"))).setText("kim01");
		((TextView) screen.findViewById(id(screen, "login_gui_pw_edt"))).setText("secret1");
		screen.findViewById(id(screen, "login_gui_login_btn")).performClick();
		await(() -> !mCalls.isEmpty());
		assertEquals("[login 1 false]", mCalls.toString());
		assertTrue(screen.isFinishing());
		// Besides finishing the screen and reporting login type 1, a successful member login shows
		// a toast naming the id.
		assertEquals("Logged in as kim01", lastToast());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndTheScreenStays() {
		AuthEndpoints.member("kim02", "secret2");
		GaltevelSDK.Auth.showLoginView();
		GaltevelLoginGUIActivity screen = start(GaltevelLoginGUIActivity.class, shadowOf(mGame).getNextStartedActivity());
		((TextView) screen.findViewById(id(screen, "login_gui_id_edt"))).setText("kim02");
		((TextView) screen.findViewById(id(screen, "login_gui_pw_edt"))).setText("wrong");
		screen.findViewById(id(screen, "login_gui_login_btn")).performClick();
		AlertDialog dialog = awaitDialog();
		assertEquals(Text.values[10], dialogMessage(dialog));
		clickOk(dialog);
		// A rejected password reports nothing to the game, keeps the screen open and leaves the
		// saved access token empty.
		assertEquals("[]", mCalls.toString());
		assertFalse(screen.isFinishing());
		assertEquals("", Utils.getInstance().loadAccessToken(mGame));
	}

	@Test
	public void blockedAccountAndMaintenanceReachOnFailureAfterThePopup() {
		AuthEndpoints.member("kim03", "secret3");
		// Blocks kim03 for 7 days with reason "cheating"; both values must appear in the popup,
		// and dismissing it reports failure code 4.
		AuthEndpoints.block("kim03", "cheating", 7);
		mAuth.loginByGaltevel(mGame, "kim03", "secret3", null);
		AlertDialog dialog = awaitDialog();
		assertEquals(Text.values[16], shadowOf(dialog).getTitle().toString());
		assertTrue(dialogMessage(dialog).contains("7 day(s). Reason: cheating"));
		clickOk(dialog);
		assertEquals("[failure 4 null]", mCalls.toString());

		// Maintenance is checked in the same login call: the popup shows the maintenance message
		// and dismissing it reports failure code 3.
		AuthEndpoints.setMaintenance(GAME, "Maintenance", "Back at 10:00");
		// Cleared so the assertion below sees only the callback from the maintenance attempt.
		mCalls.clear();
		mAuth.loginByGaltevel(mGame, "kim03", "secret3", null);
		AlertDialog second = awaitDialog(dialog);
		assertEquals("Back at 10:00", dialogMessage(second));
		clickOk(second);
		assertEquals("[failure 3 null]", mCalls.toString());
	}

	@Test
	public void guestLoginGivesTheSameGuestToTheSameDevice() {
		loginAsGuest();
		// Guest login stores user type "2"; logging in as a guest again on the same device must
		// return the same user number, and the server records that number as type 2.
		String no = AuthCommon.getUserNo(mGame);
		assertEquals("2", Common.getUserType(mGame));
		loginAsGuest();
		assertEquals(no, AuthCommon.getUserNo(mGame));
		assertEquals(2, AuthEndpoints.userType(Integer.parseInt(no)));
	}

	@Test
	public void signUpFromTheLoginScreenRebootsAsTheNewMember() {
		GaltevelLoginGUIActivity screen = clickOnLoginScreen("login_gui_sign_up");
		// The sign-up button starts the member screen for a result, with IS_JOIN true.
		Intent join = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertTrue(join.getBooleanExtra(AuthConstants.IS_JOIN, false));
		GaltevelMemberActivity member = fillMember(join, "newbie1");
		member.findViewById(id(member, "member_ok_btn")).performClick();
		AlertDialog dialog = awaitDialog();
		assertEquals(Text.values[30], dialogMessage(dialog));
		// Confirming the sign-up popup reports "reboot" with type 1. The member screen finishes
		// with result code 7777, and when the login screen is handed that result it finishes too.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[reboot 1 false]", mCalls.toString());
		assertTrue(member.isFinishing());
		assertEquals(7777, shadowOf(member).getResultCode());
		shadowOf(screen).receiveResult(join, 7777, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signUpWithATakenIdShowsTheError() {
		// The id is registered beforehand, so the join is refused with a popup, nothing is
		// reported and the member screen stays open.
		AuthEndpoints.member("taken1", "pw1234");
		Intent join = new Intent(mGame, GaltevelMemberActivity.class).putExtra(AuthConstants.IS_JOIN, true);
		GaltevelMemberActivity member = fillMember(join, "taken1");
		member.findViewById(id(member, "member_ok_btn")).performClick();
		assertEquals(Text.values[80], dialogMessage(awaitDialog()));
		assertEquals("[]", mCalls.toString());
		assertFalse(member.isFinishing());
	}

	@Test
	public void signUpWithABadOrTakenEmailShowsTheErrorAndNoLoginFollows() {
		AuthEndpoints.member("owner1", "pw1234");
		Intent join = new Intent(mGame, GaltevelMemberActivity.class).putExtra(AuthConstants.IS_JOIN, true);
		GaltevelMemberActivity member = fillMember(join, "lark55");
		TextView email = (TextView) member.findViewById(id(member, "member_email_edt"));
		// First an address without "@" is refused (Text.values[76]), then the taken address is
		// refused (Text.values[77]); in both cases no login request is sent and no callback fires.
		email.setText("lark55-at-example");
		member.findViewById(id(member, "member_ok_btn")).performClick();
		AlertDialog bad = awaitDialog();
		assertEquals(Text.values[76], dialogMessage(bad));
		email.setText("owner1@mail.example");
		member.findViewById(id(member, "member_ok_btn")).performClick();
		assertEquals(Text.values[77], dialogMessage(awaitDialog(bad)));
		assertEquals("[]", mCalls.toString());
		assertTrue(mServer.received("/account/auth/login").isEmpty());
		assertFalse(member.isFinishing());
	}

	@Test
	public void signUpWhileTheGameIsUnderMaintenanceShowsTheErrorAndTheScreenStays() {
		// While the game is under maintenance a join is refused: no callback, the screen stays and
		// no user type is stored.
		AuthEndpoints.setMaintenance(GAME, "Maintenance", "Back at 10:00");
		Intent join = new Intent(mGame, GaltevelMemberActivity.class).putExtra(AuthConstants.IS_JOIN, true);
		GaltevelMemberActivity member = fillMember(join, "newbie2");
		member.findViewById(id(member, "member_ok_btn")).performClick();
		assertEquals(Text.values[23], dialogMessage(awaitDialog()));
		assertEquals("[]", mCalls.toString());
		assertFalse(member.isFinishing());
		assertEquals("", Common.getUserType(mGame));
	}

	@Test
	public void convertMemberTurnsTheGuestIntoAMember() {
		// loginAsGuest returns the guest's user number, which conversion must keep.
		int no = loginAsGuest();
		GaltevelSDK.Auth.showConvertMember();
		Intent convert = shadowOf(mGame).getNextStartedActivity();
		// The default passed here is true, so the check fails both when the extra is missing and
		// when it is true; conversion must set IS_JOIN to false.
		assertFalse(convert.getBooleanExtra(AuthConstants.IS_JOIN, true));
		// The member id is built from the guest number, e.g. guest 12 gives "conv12".
		GaltevelMemberActivity member = fillMember(convert, "conv" + no);
		member.findViewById(id(member, "member_ok_btn")).performClick();
		click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[reboot 1 false]", mCalls.toString());
		// After conversion the server lists the same user number as type 1 (member), and the
		// client still holds that number.
		assertEquals(1, AuthEndpoints.userType(no));
		assertEquals(no + "", AuthCommon.getUserNo(mGame));
	}

	@Test
	public void myInfoOpensConversionForAGuestAndTheWebViewForAMember() throws Exception {
		loginAsGuest();
		// For a guest, my-info opens the member (conversion) screen instead of a web page.
		GaltevelSDK.Auth.showMyInfoWebView();
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(GaltevelMemberActivity.class.getName(), intent.getComponent().getClassName());

		AuthEndpoints.member("kim04", "secret4");
		mAuth.loginByGaltevel(mGame, "kim04", "secret4", null);
		await(() -> mCalls.contains("login 1 false"));
		GaltevelSDKUnityPlugin.Core.setNationCode("KR");
		GaltevelSDK.Auth.showMyInfoWebView();
		intent = shadowOf(mGame).getNextStartedActivity();
		// NATION_CODE is static and was set to "KR" just above; it is reset right after the intent
		// is read so later tests do not see it.
		CoreConstants.NATION_CODE = null;
		assertEquals(CWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("webViewUrl").endsWith("/account-web/en/User/MyInfo"));
		// postData is taken from its third character on, URL-decoded, then decrypted with the web
		// AES key into JSON. That JSON must carry the saved access token as "at" and the nation
		// code as "n".
		String post = URLDecoder.decode(intent.getStringExtra("postData").substring(2), "UTF-8");
		String data = new Crypto().decryptWebAESToString(post);
		assertTrue(data, data.contains("\"at\":\"" + Utils.getInstance().loadAccessToken(mGame) + "\""));
		assertTrue(data, data.contains("\"n\":\"KR\""));
	}

	@Test
	public void logoutWhileAGuestLoginRunsAnswersEachRequestItsOwnListener() {
		loginAsGuest();
		// A second guest login is started and its confirmation popup is accepted; logout is called
		// while that login is still running.
		GaltevelSDK.Auth.showGuestLoginView();
		clickOk(awaitDialog());
		GaltevelSDK.Auth.logout();
		// The two callbacks can arrive in either order, so the list is sorted before it is
		// compared.
		await(() -> mCalls.size() == 2);
		Collections.sort(mCalls);
		assertEquals("[login 2 false, logout]", mCalls.toString());
	}

	@Test
	public void logoutClearsTheUserAndShowsTheLogoutToast() {
		loginAsGuest();
		// Captured before logout because logout empties the saved token, yet the logout request
		// must carry it.
		String at = Utils.getInstance().loadAccessToken(mGame);
		GaltevelSDK.Auth.logout();
		await(() -> !mCalls.isEmpty());
		assertEquals("[logout]", mCalls.toString());
		assertEquals("", Utils.getInstance().loadAccessToken(mGame));
		assertEquals("", Common.getUserType(mGame));
		// Logout clears the saved token and user type and shows the Text.values[2] toast.
		assertEquals(Text.values[2], lastToast());
		assertTrue(mServer.received("/account/auth/logout").get(0).body.contains(at));
	}
}
