package com.galtevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galtevel.auth.agree.AgreeActivity;
import com.galtevel.auth.agree.AgreeViewListener;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.Common;
import com.galtevel.core.text.Text;
import com.galtevel.sdk.GameUnderTest;
import com.galtevel.server.GaltevelServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthAgreementTest {
	private final List<String> mEvents = new ArrayList<String>();

	@Test
	public void agreementShowsBothTextsAndConfirmsWithBothChecksStoringTheSmsChoice() throws Exception {
		GaltevelServer.start().reset();
		Common.setLive(true);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(game, 33, 1, "en", 1, 5, 0);
		GaltevelAuth.getInstance().mAgreeViewListener = new AgreeViewListener() {
			public void onClosedAgreement() { mEvents.add("closed"); }
		};
		GaltevelAuth.getInstance().showAgreement(game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(AgreeActivity.class.getName(), intent.getComponent().getClassName());
		Activity agree = Robolectric.buildActivity(AgreeActivity.class, intent).setup().get();
		for (long end = System.currentTimeMillis() + 10000; loaded(agree, "agree_scroll_2") == null; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(loaded(agree, "agree_scroll_1").contains("Terms and Conditions of Use (en)"));
		assertTrue(loaded(agree, "agree_scroll_2").contains("Privacy Policy (en)"));

		view(agree, "agree_check_1").performClick();
		view(agree, "agree_bottom_button").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Text.values[65], shadowOf(dialog).getMessage().toString());
		assertTrue(mEvents.isEmpty());

		view(agree, "agree_radio_1").performClick();
		view(agree, "agree_check_2").performClick();
		view(agree, "agree_bottom_button").performClick();
		assertEquals("[closed]", mEvents.toString());
		assertEquals(1, AuthCommon.getSMSAgreement(game));
		assertTrue(agree.isFinishing());
	}

	private static View view(Activity agree, String name) {
		return agree.findViewById(agree.getResources().getIdentifier(name, "id", agree.getPackageName()));
	}

	private static String loaded(Activity agree, String name) {
		WebView web = (WebView) view(agree, name);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
