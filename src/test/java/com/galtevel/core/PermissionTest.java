package com.galtevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.galtevel.core.permission.PermissionActivity;
import com.galtevel.core.permission.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

	@Test
	public void missingPermissionStartsPermissionActivity() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] got = { -1 };
		PermissionUtil.request(game, 7, new String[] { Manifest.permission.READ_PHONE_STATE }, "why", "ok",
				(requestCode, granted) -> got[0] = requestCode);
		Intent started = Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
	}
}
