/*
 * Robolectric tests that drive InGameSP.showAgreement end to end and record each AgreeViewListener
 * callback in mEvents. Each test gets the intent the game activity started, builds AgreeActivity
 * from it and lets its background work finish with settle. It then clicks views it finds by
 * resource name and checks the web texts, dialogs, the detail screen, the server request and the
 * recorded events. The helpers open, id, view and loaded do all lookups by name through
 * getIdentifier, so the test needs no generated R ids.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.galtevel.core.common.Crypto;
import com.galtevel.ingamesp.agree.AgreeActivity;
import com.galtevel.ingamesp.agree.AgreeDetailActivity;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.sdk.GaltevelSDK.InGameSP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class GaltevelAgreementTest extends InGameTestBase {
	/**
	 * JUnit 4 builds a new test instance for each test method, so this list starts empty in every
	 * test; "closed" is appended once per onClosedAgreement call.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	private final AgreeViewListener mListener = new AgreeViewListener() {
		public void onClosedAgreement() {
			mEvents.add("closed");
		}
	};

	@Test
	public void agreementShowsBothTextsAndConfirmsOnlyWithBothChecked() throws Exception {
		Activity agree = open();
		// The two WebViews get their HTML through loadDataWithBaseURL; the "(en)" texts follow
		// from the en language the base class starts the game with.
		assertTrue(loaded(agree, "agree_scroll_1").contains("Terms and Conditions of Use (en)"));
		assertTrue(loaded(agree, "agree_scroll_2").contains("Privacy Policy (en)"));
		assertEquals(View.GONE, view(agree, "agree_marketing_layout").getVisibility());
		// Tapping the first "more" button starts AgreeDetailActivity with the full terms text in
		// the agreeContents extra; building it with setup checks that the detail screen starts
		// from that intent.
		view(agree, "agree_more_1_button").performClick();
		Intent detail = shadowOf(agree).getNextStartedActivity();
		assertTrue(detail.getStringExtra("agreeContents").startsWith("Terms and Conditions of Use (en)"));
		Robolectric.buildActivity(AgreeDetailActivity.class, detail).setup();

		// With only the first box checked, confirming must raise an alert dialog and must not call
		// the listener.
		view(agree, "agree_check_1").performClick();
		view(agree, "agree_bottom_button").performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(mEvents.isEmpty());

		view(agree, "agree_check_2").performClick();
		// getCreatedFromResId compares the resource id the background drawable was inflated from,
		// so this proves the button switched to the enabled drawable once both boxes are checked.
		assertEquals(id("agree_round_stroke_confirm_enable", "drawable"),
				shadowOf(view(agree, "agree_bottom_button").getBackground()).getCreatedFromResId());
		view(agree, "agree_bottom_button").performClick();
		assertEquals("[closed]", mEvents.toString());
		assertTrue(agree.isFinishing());

		// A second showAgreement after agreeing calls onClosedAgreement at once and starts no
		// activity; open() already took the first started intent, so any new screen would show up
		// here.
		InGameSP.showAgreement(mListener);
		assertEquals("[closed, closed]", mEvents.toString());
		assertNull(shadowOf(mGame).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanSmsChoiceReachesTheServerAndAFailureKeepsTheScreen() throws Exception {
		// The marketing layout becomes visible only with the ko qualifier and the telephony
		// feature both set, which is the contrast with the default-config test above.
		shadowOf(mGame.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
		Activity agree = open();
		assertEquals(View.VISIBLE, view(agree, "agree_marketing_layout").getVisibility());
		view(agree, "agree_radio_2").performClick();
		view(agree, "agree_check_1").performClick();
		view(agree, "agree_check_2").performClick();

		// A 500 answer from the agree endpoint must show an alert dialog and keep the listener
		// silent; the same request is then sent again with the failure set to 0, and the test
		// expects it to succeed.
		mServer.fail("/account/auth/phone/agree", 500);
		view(agree, "agree_bottom_button").performClick();
		settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(mEvents.isEmpty());

		mServer.fail("/account/auth/phone/agree", 0);
		view(agree, "agree_bottom_button").performClick();
		settle();
		assertEquals("[closed]", mEvents.toString());
		// get(1) is the second, successful request, since the first one failed. Its JSON body
		// holds the encrypted payload in p; decrypting it gives GameId 12 from the base setup and
		// IsActive N after agree_radio_2 was chosen.
		String p = new JSONObject(mServer.received("/account/auth/phone/agree").get(1).body).getString("p");
		JSONObject sent = new JSONObject(new Crypto().decryptWebAESToString(p));
		assertEquals("12/N", sent.getInt("GameId") + "/" + sent.getString("IsActive"));
	}

	@Test
	public void tapsBeforeTheScreenHasSlidInAreIgnored() throws Exception {
		// With the choreographer paused no frames run, so the screen cannot finish appearing; idle
		// only drains the looper for 200 ms, and both taps that follow must do nothing at all.
		ShadowChoreographer.setPaused(true);
		InGameSP.showAgreement(mListener);
		Activity agree = Robolectric.buildActivity(AgreeActivity.class, shadowOf(mGame).getNextStartedActivity()).setup().get();
		idle();
		view(agree, "agree_more_1_button").performClick();
		view(agree, "agree_bottom_button").performClick();
		assertNull(shadowOf(agree).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(mEvents.isEmpty());

		// After frames resume, two settle calls let the screen finish before the same "more" tap
		// is expected to start the detail screen.
		ShadowChoreographer.setPaused(false);
		settle();
		settle();
		view(agree, "agree_more_1_button").performClick();
		assertEquals(AgreeDetailActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks that showAgreement targeted AgreeActivity, then creates, starts and resumes it with
	 * that intent and settles twice so its queued background work and what it posts are done
	 * before any click.
	 */
	private Activity open() throws Exception {
		InGameSP.showAgreement(mListener);
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(AgreeActivity.class.getName(), intent.getComponent().getClassName());
		Activity agree = Robolectric.buildActivity(AgreeActivity.class, intent).setup().get();
		settle();
		settle();
		return agree;
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so view() then yields null and the caller fails
	 * on its first use.
	 */
	private int id(String name, String type) {
		return mGame.getResources().getIdentifier(name, type, mGame.getPackageName());
	}

	private View view(Activity agree, String name) {
		return agree.findViewById(id(name, "id"));
	}

	/**
	 * The cast fails if the named view is not a WebView; data is the HTML string last passed to
	 * loadDataWithBaseURL.
	 */
	private String loaded(Activity agree, String name) {
		return shadowOf((WebView) view(agree, name)).getLastLoadDataWithBaseURL().data;
	}
}
