/*
 * Robolectric tests for ParseDeepLinkActivity, which receives the VIEW_DEEP_LINK intents Google+
 * sends for a post. The activity must finish every time. It starts another activity only when the
 * deep link id is a /post/ path whose "main" parameter names an exported activity of this app, and
 * it starts that activity with CLEAR_TOP and SINGLE_TOP. setUp registers the game activity in the
 * shadow package manager as exported, so it can be resolved.
 */
package com.galtevel.auth.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusDeepLinkTest {
	private static final String GAME_ACTIVITY = "com.galtevel.luna.GameActivity";

	private Context mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		ActivityInfo game = new ActivityInfo();
		game.packageName = mApp.getPackageName();
		game.name = GAME_ACTIVITY;
		game.exported = true;
		// Without this entry the package manager would not know GAME_ACTIVITY, and the positive
		// test could not resolve it.
		shadowOf(mApp.getPackageManager()).addOrUpdateActivity(game);
	}

	/** The Intent Google+ hands the app for a post's deep link. */
	private static Intent deepLink(String deepLinkId) {
		// The deep link id is encoded as a single query value, so its own "?main=" stays inside
		// deep_link_id, e.g. "/post/42?main=com.galtevel.luna.GameActivity".
		return new Intent("com.google.android.apps.plus.VIEW_DEEP_LINK",
				Uri.parse("vnd.google.deeplink://link/?deep_link_id=" + Uri.encode(deepLinkId) + "&gplus_source=stream"));
	}

	private Intent open(Intent link) {
		// Runs the activity through its full start-up; it must finish whatever the link, and the
		// returned intent is null when it started nothing.
		ParseDeepLinkActivity activity = Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void postDeepLinkStartsTheActivityNamedByMain() {
		Intent link = deepLink("/post/42?main=" + GAME_ACTIVITY);
		List<ResolveInfo> handlers = mApp.getPackageManager().queryIntentActivities(link, 0);
		// The manifest must route this action to ParseDeepLinkActivity as the first resolved
		// handler.
		assertEquals(ParseDeepLinkActivity.class.getName(), handlers.get(0).activityInfo.name);
		Intent started = open(link);
		assertEquals(GAME_ACTIVITY, started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
	}

	@Test
	public void otherLinksAndActivitiesNotExportedStartNothing() {
		// Four cases start nothing: a non-post path, a target the test treats as not exported, a
		// class not in the package manager, and an intent with no data at all.
		assertNull(open(deepLink("/profile?main=" + GAME_ACTIVITY)));
		assertNull(open(deepLink("/post/42?main=com.galtevel.auth.GaltevelAuthActivity")));
		assertNull(open(deepLink("/post/42?main=com.galtevel.luna.Missing")));
		assertNull(open(new Intent("com.google.android.apps.plus.VIEW_DEEP_LINK")));
	}
}
