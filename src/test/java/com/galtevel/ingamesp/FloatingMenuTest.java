/*
 * Robolectric tests for the in-game floating menu that GaltevelSDK.InGameSP loads from the test
 * server and adds to the game's screen. setUp starts and resets the server, starts the SDK on a
 * plain Activity for game 8 in English, and sets a user. request registers a listener that counts
 * callbacks, asks for the menu and waits for one. The private helpers reach into the resulting
 * views (content root, main layout, menu, icon part, button row), so they depend on that exact
 * nesting. The tests then click, drag and check visibility, badges, started intents and logs.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.ingamesp.cwebview.CWebViewActivity;
import com.galtevel.ingamesp.floating.FloatingIcon;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.sdk.GameUnderTest;
import com.galtevel.sdk.GaltevelSDK.InGameSP;
import com.galtevel.server.GaltevelServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
	private GaltevelServer server;
	private Activity game;
	private final int[] calls = new int[2]; // onSucess, onFailure

	@Before
	public void setUp() {
		server = GaltevelServer.start();
		server.reset();
		Common.setLive(true);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(game, 8, 0, "en", 1, 5, 0);
		Common.setUserInfo("uk-1", "player", 1, 1, "c1");
		// Runs the work the SDK start-up posted to the main looper before any test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void request(int position) {
		// Counts are reset so each request is judged by its own callbacks only.
		calls[0] = calls[1] = 0;
		// The first argument is the menu's position; the tests use 10 and 90, and with 90 the icon
		// and badge sit on the right side.
		InGameSP.initFloatingMenu(position, 20, new FloatingListener() {
			public void onSucess() { calls[0]++; }
			public void onFailure() { calls[1]++; }
		});
		InGameSP.requestFloatingMenuInfo();
		waitFor(() -> calls[0] + calls[1] > 0);
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper every 20 ms so posted callbacks can run.
	 * It returns quietly on timeout or interrupt, leaving the failing assertion to report the
	 * problem.
	 */
	private void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	/** The in-game layout GaltevelSDK.InGameSP put on the game's screen. */
	private ViewGroup mainLayout() {
		return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ViewGroup menu() {
		return (ViewGroup) mainLayout().getChildAt(0);
	}

	/** The menu's icon and button row, in screen order: [icon, row] on the left side, [row, icon] on the right. */
	private ViewGroup part(boolean icon) {
		// The icon's side is read from the child order. On the left side, icon == left picks index
		// 0 for the icon and 1 for the row; on the right side the two are swapped.
		boolean left = menu().getChildAt(0) instanceof FloatingIcon;
		return (ViewGroup) menu().getChildAt(icon == left ? 0 : 1);
	}

	private View button(int i) {
		// Each row entry is a container whose first child is the button image; a second child,
		// when present, is the new-item badge.
		return ((ViewGroup) part(false).getChildAt(i)).getChildAt(0);
	}

	@Test
	public void menuIsBuiltInSortOrderWithImages() {
		request(10);
		assertEquals(1, calls[0]);
		// The menu request for game 8 must carry the game's language.
		assertTrue(server.received("/floating/menu/list/8").get(0).body.contains("\"Language\":\"en\""));
		ViewGroup row = part(false);
		// the Korean-only and the guest-only buttons are not for this user
		assertEquals(3, row.getChildCount());
		int[] sizes = { 30, 40, 50 }; // notice (Sort 1), coupon (Sort 2), ad (Sort 3)
		for (int i = 0; i < sizes.length; i++) {
			// Buttons appear in Sort order; their image widths 30, 40 and 50 tell which image
			// landed on which button.
			assertEquals(sizes[i], ((BitmapDrawable) ((ImageView) button(i)).getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void failedOrEmptyRequestGivesOnFailure() {
		// A 500 from the menu endpoint reports onFailure once and adds nothing to the screen.
		server.fail("/floating/menu", 500);
		request(10);
		assertEquals(1, calls[1]);
		server.fail("/floating/menu", 0);
		CoreConstants.GAME_ID = 99; // the stand-in holds no menu for it
		request(10);
		assertEquals(1, calls[1]);
		assertEquals(0, calls[0]);
		assertEquals(0, mainLayout().getChildCount());
	}

	@Test
	public void showAndHideChangeVisibility() {
		request(10);
		// Once loaded, the icon stays hidden until showFloatingMenu; clicking the icon image opens
		// the row, and hideFloatingMenu hides both parts.
		assertEquals(View.GONE, part(true).getVisibility());
		InGameSP.showFloatingMenu();
		assertEquals(View.VISIBLE, part(true).getVisibility());
		part(true).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, part(false).getVisibility());
		InGameSP.hideFloatingMenu();
		assertEquals(View.GONE, part(true).getVisibility());
		assertEquals(View.GONE, part(false).getVisibility());
	}

	@Test
	public void buttonClicksOpenNoticeCouponAndBrowserWithClickLog() {
		request(90);
		InGameSP.showFloatingMenu();
		part(true).getChildAt(0).performClick();

		// Notice and coupon open CWebViewActivity, the notice at a URL starting with NOTICE_URL
		// and the coupon with webViewType 3.
		button(0).performClick();
		Intent notice = shadowOf(game).getNextStartedActivity();
		assertEquals(CWebViewActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(CoreConstants.BaseURL.NOTICE_URL, notice.getStringExtra("webViewUrl").substring(0, CoreConstants.BaseURL.NOTICE_URL.length()));

		button(1).performClick();
		Intent coupon = shadowOf(game).getNextStartedActivity();
		assertEquals(CWebViewActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals(3, coupon.getIntExtra("webViewType", -1));

		// The ad button opens its event page in the browser with ACTION_VIEW and posts a click
		// log. The log is sent in the background, so the test waits for it before reading its
		// body.
		button(2).performClick();
		Intent ad = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(server.getRoot() + "/notice/Board/List?event=803", ad.getDataString());
		waitFor(() -> !server.received("/log/common").isEmpty());
		String log = server.received("/log/common").get(0).body;
		assertTrue(log, log.contains("\"ServiceType\":4,\"ContentsId\":803,\"EventType\":3"));
	}

	@Test
	public void newSequenceShowsAlarmUntilClicked() {
		request(90);
		// the coupon's Sequence 3 is new: badge on its button and on the icon (on the side facing the screen)
		assertEquals(2, ((ViewGroup) part(false).getChildAt(1)).getChildCount());
		assertEquals(2, part(true).getChildCount());
		ViewGroup.LayoutParams badge = part(true).getChildAt(1).getLayoutParams();
		// RelativeLayout stores a set boolean rule as -1 (RelativeLayout.TRUE), so this checks the
		// badge is aligned to the icon part's left edge.
		assertEquals(-1, ((RelativeLayout.LayoutParams) badge).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

		// Clicking the coupon removes both its button badge and the icon badge.
		button(1).performClick();
		assertEquals(1, ((ViewGroup) part(false).getChildAt(1)).getChildCount());
		assertEquals(1, part(true).getChildCount());

		request(90); // the stored sequence keeps the alarm away
		assertEquals(1, part(true).getChildCount());
		assertEquals(1, ((ViewGroup) part(false).getChildAt(1)).getChildCount());
	}

	@Test
	public void draggingTheIconMovesTheMenuToTheOtherSide() {
		request(10);
		InGameSP.showFloatingMenu();
		View image = part(true).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A drag from x 30 to x 300 at the same height moves the icon to the right side, which the
		// child order then shows (icon at index 1); the row keeps all three buttons.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 100, 0));
		assertTrue(menu().getChildAt(1) instanceof FloatingIcon);
		assertEquals(View.GONE, part(false).getVisibility()); // a drag is no click
		assertEquals(3, part(false).getChildCount());
	}
}
