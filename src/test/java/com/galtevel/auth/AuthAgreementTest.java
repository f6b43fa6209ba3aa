/*
 * Robolectric tests of the agreement screen that showAgreement opens, run on the game AuthTestBase
 * sets up. The first test waits for both texts to load and checks that confirming with one box
 * ticked shows a popup and closes nothing. It then ticks the second box with an SMS choice and
 * expects one close event, the stored choice and a finishing screen. The second test freezes
 * frames so the opening animation never ends and checks that taps then do nothing.
 */
package com.galtevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galtevel.auth.agree.AgreeActivity;
import com.galtevel.auth.agree.AgreeViewListener;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.text.Text;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AuthAgreementTest extends AuthTestBase {
	/**
	 * Collects agreement-listener calls; JUnit makes a new instance for each test, so every test
	 * starts with it empty.
	 */
	private final List<String> mEvents = new ArrayList<String>();

	public AuthAgreementTest() {
		// 33 is the game code AuthTestBase passes to GameUnderTest.start and
		// AuthEndpoints.setGame.
		super(33);
	}

	@Test
	public void agreementShowsBothTextsAndConfirmsWithBothChecksStoringTheSmsChoice() throws Exception {
		mAuth.mAgreeViewListener = new AgreeViewListener() {
			public void onClosedAgreement() { mEvents.add("closed"); }
		};
		mAuth.showAgreement(mGame);
		Activity agree = start(AgreeActivity.class, shadowOf(mGame).getNextStartedActivity());
		// The texts arrive asynchronously, so the loop idles the main looper in 100 ms steps and
		// sleeps 20 ms until the second view has content, failing after about 10 s.
		for (long end = System.currentTimeMillis() + 10000; loaded(agree, "agree_scroll_2") == null; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(loaded(agree, "agree_scroll_1").contains("Terms and Conditions of Use (en)"));
		assertTrue(loaded(agree, "agree_scroll_2").contains("Privacy Policy (en)"));

		// With only the first box ticked, confirming must show the popup and fire no listener
		// call.
		view(agree, "agree_check_1").performClick();
		view(agree, "agree_bottom_button").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Text.values[65], dialogMessage(dialog));
		assertTrue(mEvents.isEmpty());

		view(agree, "agree_radio_1").performClick();
		view(agree, "agree_check_2").performClick();
		view(agree, "agree_bottom_button").performClick();
		assertEquals("[closed]", mEvents.toString());
		// Choosing agree_radio_1 is stored as SMS agreement 1.
		assertEquals(1, AuthCommon.getSMSAgreement(mGame));
		assertTrue(agree.isFinishing());
	}

	@Test
	public void tapsWhileTheScreenStillAnimatesDoNothing() {
		ShadowChoreographer.setPaused(true); // no frame runs: the 500 ms opening animation has not ended
		mAuth.mAgreeViewListener = new AgreeViewListener() {
			public void onClosedAgreement() { mEvents.add("closed"); }
		};
		mAuth.showAgreement(mGame);
		Activity agree = start(AgreeActivity.class, shadowOf(mGame).getNextStartedActivity());
		view(agree, "agree_bottom_button").performClick();
		view(agree, "agree_more_1_button").performClick();
		assertTrue(mEvents.isEmpty());
		assertFalse(agree.isFinishing());
		assertNull(shadowOf(agree).getNextStartedActivity());
	}

	private static View view(Activity agree, String name) {
		return agree.findViewById(id(agree, name));
	}

	/**
	 * Returns null until the WebView has received loadDataWithBaseURL, which the wait loop relies
	 * on.
	 */
	private static String loaded(Activity agree, String name) {
		WebView web = (WebView) view(agree, name);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
