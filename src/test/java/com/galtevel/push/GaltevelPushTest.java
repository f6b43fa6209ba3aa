/*
 * Robolectric tests of the push module: GCM registration, sending the token to the local test
 * server, and turning a received GCM broadcast into a notification, a popup activity or a toast.
 * setUp starts and resets a GaltevelServer, turns live mode on and runs initCore through
 * GameUnderTest. It also installs a listener that turns every callback into a string in `heard`,
 * and registers GAME as a launcher activity. GCM work is driven by hand: runGcmService idles the
 * main looper, takes the service the receiver started and calls onHandleIntent itself, so any test
 * that registers or receives must call it afterwards. Results of updateGaltevelPush reach the
 * listener later, so those tests poll `heard` with awaitHeard before asserting.
 */
package com.galtevel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galtevel.core.common.Common;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.sdk.GameUnderTest;
import com.galtevel.server.GaltevelServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GaltevelPushTest {
	/**
	 * The component a plain (non-custom-link) notification tap is expected to open; setUp gives it
	 * a MAIN/LAUNCHER filter so the package manager can resolve it as this package's launch
	 * activity.
	 */
	private static final ComponentName GAME = new ComponentName("com.galtevel.luna", "com.galtevel.luna.Game");

	/**
	 * Synchronized because listener callbacks can arrive on another thread while awaitHeard polls
	 * size() on the test thread; a List keeps order, so assertEquals checks both count and
	 * sequence.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private Application app;
	private GaltevelServer server;
	/**
	 * Shared by every test; the "registered:" and "failed:" prefixes let one flat list record both
	 * kinds of callback in order.
	 */
	private final GaltevelPushListener listener = new GaltevelPushListener() {
		@Override
		public void onRegistered(String pushToken) {
			heard.add("registered:" + pushToken);
		}

		@Override
		public void onFailed(String reason) {
			heard.add("failed:" + reason);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = GaltevelServer.start();
		// Cleared so counts such as received("/push").size() == 1 and any fail() setting from an
		// earlier test do not carry over.
		server.reset();
		Common.setLive(true);
		// Arguments are gameCode 12, orientation 1, language "en", platform 1, market 5, publish
		// 0; the game code 12 is what the /push body is later expected to carry as "GameId":12.
		GameUnderTest.start(Robolectric.buildActivity(Activity.class).setup().get(), 12, 1, "en", 1, 5, 0);
		GaltevelPush.getInstance().setGaltevelPushListener(listener); // a game that never called registerGCM
		// the host game's launcher activity
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(GAME);
		// MAIN plus LAUNCHER is the filter a launch-intent lookup for the package matches.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(GAME, launcher);
	}

	@Test
	public void registerGcmGivesTheIdToGaltevelPushAndTheListener() {
		GaltevelSDK.Push.registerGCM("1234", listener);
		// registerGCM only leads to a started service; nothing reaches the listener until
		// runGcmService runs it.
		runGcmService();

		String token = GaltevelSDK.Push.getPushToken();
		// The token is expected to contain the sender id "1234" that was passed to registerGCM.
		assertTrue(token, token.contains("1234"));
		// Exactly one callback, carrying the same token getPushToken returns.
		assertEquals(Arrays.asList("registered:" + token), heard);
	}

	@Test
	public void updateGaltevelPushSendsTokenAndAccountId() throws Exception {
		GaltevelSDK.Push.registerGCM("1234", listener);
		runGcmService();
		String token = GaltevelSDK.Push.getPushToken();
		// Cleared so only callbacks caused by updateGaltevelPush are counted below.
		heard.clear();

		GaltevelSDK.Push.updateGaltevelPush("acc-7", true);
		// Waits up to 10 s for the server reply to reach the listener.
		awaitHeard(1);

		// A successful update is reported through onRegistered again, with the same token, not
		// through a separate callback.
		assertEquals(Arrays.asList("registered:" + token), heard);
		List<GaltevelServer.Request> got = server.received("/push");
		assertEquals(1, got.size());
		// The body is checked by substring, so key order and other fields in the JSON do not
		// matter.
		assertTrue(got.get(0).body, got.get(0).body.contains("\"PushToken\":\"" + token + "\""));
		assertTrue(got.get(0).body, got.get(0).body.contains("\"AccountId\":\"acc-7\""));
		assertTrue(got.get(0).body, got.get(0).body.contains("\"GameId\":12"));
	}

	@Test
	public void updateGaltevelPushFailsOnServerErrorAndWithoutToken() throws Exception {
		GaltevelSDK.Push.updateGaltevelPush("acc-7", true); // never registered: the server refuses
		awaitHeard(1);
		// A refusal from the server reaches onFailed as the raw JSON reply, beginning with its
		// Result field.
		assertTrue(heard.get(0), heard.get(0).startsWith("failed:{\"Result\":1"));

		GaltevelSDK.Push.registerGCM("1234", listener);
		runGcmService();
		heard.clear();
		// Makes /push answer with HTTP 500, so the request fails at the transport level instead of
		// with a JSON refusal.
		server.fail("/push", 500);
		GaltevelSDK.Push.updateGaltevelPush("acc-7", true);
		awaitHeard(1);
		// A transport failure is reported as the fixed reason "network", unlike the JSON passed on
		// for a refusal.
		assertEquals(Arrays.asList("failed:network"), heard);
	}

	@Test
	public void receivedPushPostsNotificationOpeningTheGameAndDropsASecondWithin5s() {
		// IsCustomLink and IsShowFrontPopup are both "false": only the plain notification path
		// runs.
		receive(message("Luna", "Double gems today", "false", "false"));

		// The test expects the notification under id 9999; getNotification returns null otherwise
		// and the next line fails.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9999);
		assertEquals("Luna", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double gems today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GAME, shadowOf(n.contentIntent).getSavedIntent().getComponent());
		// Receiving alone must not open anything; the game opens only when the notification is
		// tapped.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Sent at once after the first, so it falls inside the 5 s window the test name gives.
		receive(message("Other", "Too soon", "false", "false"));
		n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9999);
		// Both would be posted under id 9999, so a title still of "Luna" rather than "Other" shows
		// the second message was dropped.
		assertEquals("Luna", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void frontPopupWhenGameNotRunningOpensLinkOrCloses() {
		// With the screen off the front popup is expected as an activity; the toast test below
		// leaves the screen interactive and gets a toast.
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		receive(message("Luna", "Double gems today", "true", "true"));

		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9999);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// With IsCustomLink "true" the tap views LinkUrl instead of opening GAME.
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://127.0.0.1/event", tap.getDataString());

		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(GaltevelNotiActivity.class.getName(), popup.getComponent().getClassName());
		// Building from the saved intent gives the activity the same extras the system would.
		GaltevelNotiActivity activity = Robolectric.buildActivity(GaltevelNotiActivity.class, popup).setup().get();
		// Views come in tree order: FTitle, then FContent, then the two buttons.
		List<TextView> texts = texts(activity);
		assertEquals("Event!", texts.get(0).getText().toString());
		assertEquals("Come back for gems", texts.get(1).getText().toString());
		assertEquals("Close", buttons(texts).get(0).getText().toString());
		assertEquals("View", buttons(texts).get(1).getText().toString());
		// "View" opens LinkUrl and finishes the popup; click waits out the delay before the
		// checks.
		click(buttons(texts).get(1));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/event", opened.getDataString());
		assertTrue(activity.isFinishing());

		// A second popup from the same intent tests "Close": it finishes and starts nothing.
		activity = Robolectric.buildActivity(GaltevelNotiActivity.class, popup).setup().get();
		click(buttons(texts(activity)).get(0));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void frontPopupWhileScreenIsOnIsAToast() {
		// Front popup on without a custom link, with the screen interactive by default, so no
		// activity is expected.
		receive(message("Luna", "Double gems today", "false", "true"));

		assertNull(shadowOf(app).getNextStartedActivity());
		List<TextView> toast = new ArrayList<TextView>();
		collect(ShadowToast.getLatestToast().getView(), toast);
		// The toast shows GameName and PromotionCopy joined by a newline.
		assertEquals("Luna\nDouble gems today", toast.get(0).getText().toString());
	}

	/**
	 * Builds an intent shaped like a GCM delivery: the c2dm RECEIVE action, "from" equal to the
	 * sender id used at registration, and every field as a string extra, with flags as
	 * "true"/"false".
	 */
	private Intent message(String gameName, String copy, String isCustomLink, String isShowFrontPopup) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Restricts the broadcast to this app, so only its own receiver gets it.
		intent.setPackage(app.getPackageName());
		intent.putExtra("from", "1234");
		intent.putExtra("GameName", gameName);
		intent.putExtra("PromotionCopy", copy);
		// The icon is served from the test server, so any download hits the local server.
		intent.putExtra("Icon", server.getRoot() + "/icon.png");
		intent.putExtra("LinkUrl", "http://127.0.0.1/event");
		intent.putExtra("IsCustomLink", isCustomLink);
		intent.putExtra("IsShowFrontPopup", isShowFrontPopup);
		intent.putExtra("UseBigPicture", "false");
		intent.putExtra("FTitle", "Event!");
		intent.putExtra("FContent", "Come back for gems");
		return intent;
	}

	// GCM broadcasts the message; Android runs the service the receiver started
	private void receive(Intent message) {
		// sendBroadcast only queues delivery; runGcmService idles the looper so the receiver runs
		// before the started service is fetched.
		app.sendBroadcast(message);
		runGcmService();
	}

	private void runGcmService() {
		// Delivers pending broadcasts and posted work so the receiver gets to start the service.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService pops the intent; if no service was started it is null and the next
		// line throws.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// create() only runs onCreate, so onHandleIntent is called directly, on the test thread.
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		// Runs whatever the service posted back to the main thread, such as the notification or
		// listener callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the popup acts once the button's click animation has played
	private static void click(Button button) {
		button.performClick();
		// Moves the main looper's clock forward 500 ms so delayed posts run; a plain idle() runs
		// only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Polls every 20 ms for at most 10 s; count is a minimum, and on timeout it returns quietly so
	 * the following assertion shows what did arrive.
	 */
	private void awaitHeard(int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (heard.size() < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
	}

	private static List<TextView> texts(GaltevelNotiActivity activity) {
		List<TextView> list = new ArrayList<TextView>();
		// Starts at the content root, so only the activity's own layout is searched, in layout
		// order.
		collect(activity.findViewById(android.R.id.content), list);
		return list;
	}

	/**
	 * Button extends TextView, so buttons are picked from the same list and keep their layout
	 * order.
	 */
	private static List<Button> buttons(List<TextView> texts) {
		List<Button> list = new ArrayList<Button>();
		for (TextView t : texts) {
			if (t instanceof Button) list.add((Button) t);
		}
		return list;
	}

	/**
	 * Depth-first, adding a view before its children; a view that is neither a TextView nor a
	 * ViewGroup adds nothing.
	 */
	private static void collect(View view, List<TextView> out) {
		if (view instanceof TextView) out.add((TextView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
