/*
 * Robolectric tests for the exit popup flow: initExitPopup registers the listener, and
 * requestExitPopupInfo asks /promotion/Promotion/Info for promotions held in InGameEndpoints.
 * showExitPopup starts ExitPopupActivity, whose banner, buttons and link taps are checked together
 * with the logs sent to /log/common. Listener events are recorded in mEvents and checked only
 * after the activity controller has run pause, stop and destroy. A last test checks that
 * InGameSP.destroy recycles the shown banner bitmap and removes the floating menu.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.ingamesp.exitpopup.ExitPopupActivity;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.sdk.GaltevelSDK.InGameSP;
import com.galtevel.server.GaltevelServer;
import com.galtevel.server.InGameEndpoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GaltevelExitPopupTest extends InGameTestBase {
	private final List<String> mEvents = new ArrayList<String>();
	private final ExitPopupListener mListener = new ExitPopupListener() {
		public void onPopupDismissed() {
			mEvents.add("dismissed");
		}

		public void exitApplication() {
			mEvents.add("exit");
		}
	};

	@Test
	public void exitPopupShowsThePromotionMoreGamesAndExits() throws Exception {
		// The user key is set before the info request so the promotions and their logs belong to
		// this user.
		CoreConstants.USER_KEY = "u-2";
		InGameEndpoints.hold("E1", "V", 201, 1, "http://127.0.0.1/event");
		InGameEndpoints.hold("E2", "V", 202, 2, "market://details?id=com.galtevel.sun");
		InGameSP.initExitPopup(mListener);
		InGameSP.requestExitPopupInfo();
		settle();
		// The two info requests, one per held banner type, may reach the server in either order,
		// so the joined BT values are accepted as E1E2 or E2E1.
		String types = "";
		for (GaltevelServer.Request r : mServer.received("/promotion/Promotion/Info")) {
			types += new JSONObject(r.body).getString("BT");
		}
		assertTrue(types, types.equals("E1E2") || types.equals("E2E1"));

		ActivityController<ExitPopupActivity> popup = open();
		// The banner bitmap must be 624 pixels wide; the no-promotion test expects the same width
		// for the default image.
		assertEquals(624, banner(popup.get()).getBitmap().getWidth());
		// received waits for the first log, which is sent when the popup is shown. Its fields
		// joined give ServiceType 3, ContentsId 201 of the E1 promotion, and EventType 2; the
		// click test expects EventType 3.
		JSONObject log = new JSONObject(received("/log/common", 1).get(0).body).getJSONArray("Contents").getJSONObject(0);
		assertEquals("3/201/2", log.getInt("ServiceType") + "/" + log.getInt("ContentsId") + "/" + log.getInt("EventType"));

		// By the order documented on buttons(), index 0 is More games, and it opens E2's market
		// link. Index 2 is Exit, which finishes the popup.
		buttons(popup.get()).get(0).performClick();
		assertEquals("market://details?id=com.galtevel.sun", shadowOf(popup.get()).getNextStartedActivity().getDataString());
		buttons(popup.get()).get(2).performClick();
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		assertEquals("[exit]", mEvents.toString());
	}

	@Test
	public void withoutPromotionTheDefaultImageShowsAndLeavingDismisses() throws Exception {
		InGameSP.initExitPopup(mListener);
		InGameSP.requestExitPopupInfo();
		settle();
		ActivityController<ExitPopupActivity> popup = open();
		assertEquals(624, banner(popup.get()).getBitmap().getWidth());
		// Without a promotion, tapping the banner opens a default page that ends in the game's
		// language, en.
		find(popup.get().getWindow().getDecorView(), ImageView.class).get(0).performClick();
		assertEquals("http://m.game.mobile.example/en", shadowOf(popup.get()).getNextStartedActivity().getDataString());
		// Cancel (index 1) followed by destroy must give "dismissed"; no promotion was shown, so
		// no log is sent.
		buttons(popup.get()).get(1).performClick();
		popup.pause().stop().destroy();
		assertEquals("[dismissed]", mEvents.toString());
		assertTrue(mServer.received("/log/common").isEmpty());
	}

	@Test
	public void aBannerLinkNoAppOpensKeepsThePopupAndLogsTheClick() throws Exception {
		CoreConstants.USER_KEY = "u-3";
		InGameEndpoints.hold("E1", "V", 204, 1, "http://127.0.0.1/event");
		InGameSP.initExitPopup(mListener);
		InGameSP.requestExitPopupInfo();
		settle();
		ActivityController<ExitPopupActivity> popup = open();
		// With checkActivities on, Robolectric throws when no activity resolves a started intent.
		// The banner link therefore opens nothing, yet the popup must stay open and the click must
		// still be logged.
		shadowOf(mGame.getApplication()).checkActivities(true);
		find(popup.get().getWindow().getDecorView(), ImageView.class).get(0).performClick();
		// The second /log/common request is the click log; the first was sent when the popup was
		// shown.
		JSONObject click = new JSONObject(received("/log/common", 2).get(1).body).getJSONArray("Contents").getJSONObject(0);
		assertEquals("204/3", click.getInt("ContentsId") + "/" + click.getInt("EventType"));
		assertFalse(popup.get().isFinishing());
	}

	@Test
	public void restoredAfterTheProcessDiedThePopupClosesItself() throws Exception {
		InGameSP.initExitPopup(mListener);
		InGameSP.showExitPopup();
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		// Clearing the static exitPopup before building the activity with a saved-state Bundle
		// stands for a restore after the process died. The activity must finish itself during
		// setup, and no listener event may fire.
		ExitPopupActivity.exitPopup = null;
		ActivityController<ExitPopupActivity> popup = Robolectric.buildActivity(ExitPopupActivity.class, intent).setup(new Bundle());
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		assertTrue(mEvents.isEmpty());
	}

	@Test
	public void destroyReleasesTheExitPopupAndTheFloatingMenu() throws Exception {
		InGameEndpoints.hold("E1", "V", 203, 1, "http://127.0.0.1/event");
		InGameSP.initExitPopup(mListener);
		InGameSP.requestExitPopupInfo();
		settle();
		Bitmap shown = banner(open().get()).getBitmap();
		// GAME_ID is changed before initFloatingMenu; waitFor then idles until the floating menu
		// has been added as the main layout's only child.
		CoreConstants.GAME_ID = 8;
		InGameSP.initFloatingMenu(10, 20, null);
		InGameSP.requestFloatingMenuInfo();
		waitFor(() -> mainLayout().getChildCount() == 1);

		// After destroy and one idle, the banner bitmap taken earlier must be recycled and the
		// main layout must have no children left.
		InGameSP.destroy();
		idle();
		assertTrue(shown.isRecycled());
		assertEquals(0, mainLayout().getChildCount());
	}

	/**
	 * Asserts that showExitPopup targeted ExitPopupActivity; setup then runs create, start and
	 * resume, and the controller is returned so tests can drive the later lifecycle steps
	 * themselves.
	 */
	private ActivityController<ExitPopupActivity> open() {
		InGameSP.showExitPopup();
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(ExitPopupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ExitPopupActivity.class, intent).setup();
	}

	private static BitmapDrawable banner(Activity popup) {
		// The first ImageView in depth-first order is taken as the banner; the cast fails if its
		// drawable is not a BitmapDrawable.
		return (BitmapDrawable) find(popup.getWindow().getDecorView(), ImageView.class).get(0).getDrawable();
	}

	/** More games, Cancel, Exit (portrait order). */
	private static List<Button> buttons(Activity popup) {
		// find walks the view tree depth-first, parent before children, and that walk order gives
		// the documented button order.
		return find(popup.getWindow().getDecorView(), Button.class);
	}
}
