/*
 * Robolectric tests of the SDK core: what initCore sets in CoreConstants and the text table, the
 * debug switch behind CLog, switching base URLs between live and test, initCore again on a new
 * Activity, the progress dialog's timeout, preference reads and the common log request.
 * Robolectric keeps static state between tests, so most tests call GameUnderTest.start first. The
 * URL test puts back the system property and the live mode it changes.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.text.Text;
import com.galtevel.server.GaltevelServer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GaltevelSDKCoreTest {

	/**
	 * JUnit makes a new test instance per test, so each test gets its own Activity.
	 */
	private final Activity mGame = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void initCoreSetsIdsLanguageAndTexts() throws Exception {
		// Arguments map to the fields asserted below: game 12, orientation 1, language "en",
		// platform 3, market 5, publish 0.
		GameUnderTest.start(mGame, 12, 1, "en", 3, 5, 0);
		assertEquals(12, CoreConstants.GAME_ID);
		assertEquals(1, CoreConstants.ORIENTATION_TYPE);
		assertEquals(3, CoreConstants.PLATFORM_ID);
		assertEquals(5, CoreConstants.MARKET_ID);
		assertEquals(0, CoreConstants.PUBLISH_ID);
		assertEquals("en", Common.getLanguageName(mGame));
		assertEquals("en", Text.getLanguage());
		// Index 56 of the loaded text table holds the English exit prompt.
		assertEquals("Do you want to exit the game?", Text.values[56]);
	}

	@Test
	public void unknownLanguageFallsBackToEnglish() {
		GameUnderTest.start(mGame, 12, 1, "ja", 3, 5, 0);
		// The unknown code "xx" replaces the Japanese set at init with English instead of keeping
		// it.
		GaltevelSDK.Core.setLanguage("xx");
		assertEquals("en", Text.getLanguage());
		assertEquals("Do you want to exit the game?", Text.values[56]);
	}

	@Test
	public void debugDecidesWhetherCLogWrites() {
		// ShadowLog records every android.util.Log call, so only CLog's own check can keep
		// "hidden" out; CLog writes under the tag "Galtevel " plus the given tag.
		GaltevelSDK.Core.setDebug(false);
		CLog.d("T", "hidden");
		GaltevelSDK.Core.setDebug(true);
		CLog.d("T", "shown");
		// Turned off again so later tests start with debug off.
		GaltevelSDK.Core.setDebug(false);
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type == Log.DEBUG && item.tag.equals("Galtevel T")) {
				logged.append(item.msg).append('|');
			}
		}
		assertFalse(logged.toString().contains("hidden"));
		assertTrue(logged.toString().contains("shown"));
	}

	@Test
	public void setLiveSwitchesEveryRootAndTheServerSettingWins() throws Exception {
		// Kept so the finally block can restore it, clearing it if it was unset.
		String saved = System.getProperty("galtevel.server");
		try {
			System.clearProperty("galtevel.server");
			GaltevelSDK.Core.setLive(false);
			assertFalse(Common.isLive());
			// URLs read in test mode, before live mode is turned on.
			Set<String> test = baseUrls();
			GaltevelSDK.Core.setLive(true);
			assertTrue(Common.isLive());
			Set<String> live = baseUrls();
			// The Set drops duplicates, so 13 means the live base URLs are all different.
			assertEquals(13, live.size());
			for (String url : test) {
				// Each test URL must differ from every live URL, and both sets use https.
				assertFalse(live.contains(url));
				assertTrue(url, url.startsWith("https://"));
			}
			for (String url : live) {
				assertTrue(url, url.startsWith("https://"));
			}
			// With the property set, even test mode builds every root from it, as the property
			// plus "/".
			System.setProperty("galtevel.server", "http://127.0.0.1:9");
			GaltevelSDK.Core.setLive(false);
			for (String url : baseUrls()) {
				assertTrue(url, url.startsWith("http://127.0.0.1:9/"));
			}
		} finally {
			if (saved == null) {
				System.clearProperty("galtevel.server");
			} else {
				System.setProperty("galtevel.server", saved);
			}
			// Leaves live mode on, as the other tests set it.
			Common.setLive(true);
		}
	}

	@Test
	public void initCoreOnAGameActivityMadeAgainMovesTheModulesToIt() {
		GameUnderTest.start(mGame, 12, 1, "en", 3, 5, 0);
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		GaltevelSDK.Core.initCore(again, 12, 1, "en", 3, 5, 0);
		// Runs anything initCore posted to the main thread before the layout is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// the layout the in-game banners and menus are shown in is on the new Activity's screen
		assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void progressDialogShownTwiceClosesAtItsTimeout() {
		GameUnderTest.start(mGame, 12, 1, "en", 3, 5, 0);
		SingleTon.getInstance().showProgressDialog(mGame, "Loading");
		// Shown twice; only the latest dialog is checked, and it must still close on timeout.
		SingleTon.getInstance().showProgressDialog(mGame, "Loading");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// what the progress timer sends when its time runs out
		SingleTon.getInstance().timerHandler.sendEmptyMessage(0);
		// Handles the message sent above.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the progress dialog is still on screen", progress.isShowing());
	}

	@Test
	public void getStringPlayerPrefsReadsTheNamedFileAndKey() {
		GameUnderTest.start(mGame, 12, 1, "en", 3, 5, 0);
		// commit() writes at once, so the read below sees the value.
		mGame.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putString("nick", "luna").commit();
		assertEquals("luna", GaltevelSDK.Core.getStringPlayerPrefs("player", "nick"));
		// A missing key reads as "", not null.
		assertEquals("", GaltevelSDK.Core.getStringPlayerPrefs("player", "level"));
	}

	@Test
	public void logReachesTheServerWithIdsDeviceLanguageAndUser() throws Exception {
		GaltevelServer server = GaltevelServer.start();
		server.reset();
		Common.setLive(true);
		GameUnderTest.start(mGame, 12, 1, "ko", 3, 5, 0);
		GaltevelSDK.Core.setUserInfo("u-77", "luna", 1, 2, "c-9");
		// Floating menu, content 31, click; the log is sent asynchronously.
		LogSender.send(mGame, LogSender.ServiceType.FLOATING_MENU, 31, LogSender.EventType.CLICK);

		List<GaltevelServer.Request> got = server.received("/log/common");
		// Polls every 50 ms for up to 10 s; if nothing came, got.get(0) below throws.
		for (long end = System.currentTimeMillis() + 10000; got.isEmpty() && System.currentTimeMillis() < end; got = server.received("/log/common")) {
			Thread.sleep(50);
		}
		JSONObject log = new JSONObject(got.get(0).body);
		assertEquals(12, log.getInt("GameId"));
		assertEquals(3, log.getInt("PlatformId"));
		assertEquals(5, log.getInt("MarketId"));
		assertEquals(2, log.getInt("OsType"));
		assertEquals("ko", log.getString("LanguageCode"));
		// Same id StatusUtils computes for this device, and it must not be empty.
		assertEquals(new StatusUtils(mGame).getDeviceID(), log.getString("DeviceId"));
		assertFalse(log.getString("DeviceId").isEmpty());
		JSONObject content = log.getJSONArray("Contents").getJSONObject(0);
		// The enum constants travel as numbers: FLOATING_MENU as 4 and CLICK as 3; UserKey is the
		// first argument given to setUserInfo.
		assertEquals(4, content.getInt("ServiceType"));
		assertEquals(31, content.getInt("ContentsId"));
		assertEquals(3, content.getInt("EventType"));
		assertEquals("u-77", content.getString("UserKey"));
	}

	/**
	 * Reads every public field of CoreConstants.BaseURL; get(null) works because the fields are
	 * static.
	 */
	private static Set<String> baseUrls() throws Exception {
		Set<String> urls = new HashSet<String>();
		for (Field f : CoreConstants.BaseURL.class.getFields()) {
			urls.add((String) f.get(null));
		}
		return urls;
	}
}
