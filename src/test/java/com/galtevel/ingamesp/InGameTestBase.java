/*
 * Shared Robolectric setup for the in-game tests. Before each test it starts and resets the test
 * server, clears held promotions, switches to live mode, builds a plain Activity as the game and
 * starts the SDK on it. It then clears the user info and turns both "visible on app start" flags
 * back on, since tests change these static flags. The helpers find views in a tree and wait on
 * background work in three ways: idle for the main looper, settle for AsyncTasks and waitFor for
 * any condition.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.sdk.GameUnderTest;
import com.galtevel.server.GaltevelServer;
import com.galtevel.server.InGameEndpoints;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

/** A game Activity started through GaltevelSDK (game 12, portrait, en, platform 3, market 5, publish 2). */
public abstract class InGameTestBase {
	protected GaltevelServer mServer;
	protected Activity mGame;

	@Before
	public void setUpGame() {
		mServer = GaltevelServer.start();
		// Tests count and inspect requests from zero, so the server is reset before each test.
		mServer.reset();
		InGameEndpoints.clear();
		Common.setLive(true);
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(mGame, 12, 1, "en", 3, 5, 2);
		Common.setUserInfo(null, null, 0, 0, null);
		CoreConstants.IsBannerVisibleOnAppStarted = true;
		CoreConstants.IsNoticeVisibleOnAppStarted = true;
		// Runs what the SDK start posted to the main looper before the test begins.
		idle();
	}

	/** The in-game layout GaltevelSDK.InGameSP put on the game's screen. */
	protected RelativeLayout mainLayout() {
		// The SDK's layout is expected as the first child of the game's content frame; the cast
		// fails if it is not a RelativeLayout.
		return (RelativeLayout) ((ViewGroup) mGame.findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	protected static void idle() {
		// Runs the main-looper tasks due within the next 200 ms of Robolectric's clock, which also
		// advances that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Lets the AsyncTasks queued so far finish (they run in order) and runs what they posted, a few rounds deep. */
	protected static void settle() throws Exception {
		// A marker task queued on SERIAL_EXECUTOR runs only after every AsyncTask queued before
		// it, so waiting on it, for up to 10 s before a TimeoutException, means those tasks are
		// done. idle then runs what they posted. The four rounds also drain tasks that those posts
		// queued in turn.
		for (int i = 0; i < 4; i++) {
			FutureTask<Object> marker = new FutureTask<Object>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			marker.get(10, TimeUnit.SECONDS);
			idle();
		}
	}

	protected static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls in real time with a 10 s deadline, sleeping 20 ms and idling the main looper
		// between checks. The condition is tested before the first idle, and the test fails with
		// "timed out" once the deadline passes.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** What the stand-in received under prefix, waiting (up to 10 s) for count requests. */
	protected List<GaltevelServer.Request> received(String prefix, int count) throws Exception {
		// Returns the whole list for the prefix, which may hold more than count requests.
		waitFor(() -> mServer.received(prefix).size() >= count);
		return mServer.received(prefix);
	}
}
