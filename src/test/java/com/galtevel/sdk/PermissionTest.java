/*
 * Tests requestPermissions. The SDK starts PermissionActivity, which shows an explanation dialog,
 * and its positive button makes the system request. The activity's result reaches the callback as
 * a request code and one granted flag, and one denial among several makes the flag false. A
 * permission already held is answered at once without the activity. request() records the callback
 * into mResult, and answer() drives the activity and supplies the system's grant results. The
 * Unity plugin sends the same result as a "code|grant" message, and the dialog button is labelled
 * in the language the request names.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import com.galtevel.core.permission.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	private static final String[] PHONE = { Manifest.permission.READ_PHONE_STATE };
	private static final String[] CAMERA_AND_AUDIO = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

	private final Activity mGame = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Slot 0 holds the request code, slot 1 the granted flag; both stay null until the callback
	 * runs.
	 */
	private final Object[] mResult = new Object[2];

	@Before
	public void startGame() {
		GameUnderTest.start(mGame, 12, 1, "en", 3, 5, 0);
	}

	private void request(String button) {
		request(PHONE, button);
	}

	private void request(String[] permissions, String button) {
		// Request code 7 throughout; the button argument takes a language code, which picks the
		// button's label.
		GaltevelSDK.Core.requestPermissions(7, permissions, "We need your phone state", button,
				(requestCode, granted) -> {
					mResult[0] = requestCode;
					mResult[1] = granted;
				});
	}

	private void answer(int grant) {
		answer(PHONE, grant);
	}

	private void answer(String[] permissions, int... grants) {
		// The request must have started PermissionActivity; its intent is popped here.
		Intent started = shadowOf(mGame).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, started).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The system permission request is made only after the positive button is pressed and the
		// looper idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(permissions, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
		// Nothing may be reported before the system answers.
		assertNull(mResult[0]);
		// Stands in for the system's answer, with the same request code 7 and one grant result per
		// permission.
		controller.get().onRequestPermissionsResult(7, permissions, grants);
		controller.pause().stop().destroy();
	}

	@Test
	public void grantingReachesTheCallbackWithTheRequestCode() {
		request("en");
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals(7, mResult[0]);
		assertEquals(true, mResult[1]);
	}

	@Test
	public void denyingReachesTheCallbackAsNotGranted() {
		request("en");
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(7, mResult[0]);
		assertEquals(false, mResult[1]);
	}

	@Test
	public void oneDeniedOfSeveralReachesTheCallbackAsNotGranted() {
		request(CAMERA_AND_AUDIO, "en");
		answer(CAMERA_AND_AUDIO, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
		assertEquals(7, mResult[0]);
		assertEquals(false, mResult[1]);
	}

	@Test
	public void heldPermissionAnswersAtOnce() {
		// Already held, so no activity is expected and the callback has run by the time request
		// returns.
		shadowOf(mGame.getApplication()).grantPermissions(PHONE);
		request("en");
		assertNull(shadowOf(mGame).getNextStartedActivity());
		assertEquals(7, mResult[0]);
		assertEquals(true, mResult[1]);
	}

	@Test
	public void unityGetsTheResultAsCodeAndGrant() {
		// Cleared so the last message is the one this test caused.
		UnityPlayer.messages.clear();
		GaltevelSDKUnityPlugin.Core.requestPermissions(7, PHONE, "We need your phone state", "en");
		answer(PackageManager.PERMISSION_GRANTED);
		// Target object, method name, and the request code and grant joined by "|".
		assertArrayEquals(new String[] { "GaltevelSDKAndroidManager", "onRequestPermissionsResult", "7|true" },
				UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}

	@Test
	public void buttonIsLabelledInTheLanguageItNames() {
		String[] codes = { "ko", "ja", "es", "it", "th", "pt", "ru" };
		String[] labels = { "다음", "「次へ」", "Siguiente", "Avanti", "ต่อไป", "Avançar", "Далее" };
		for (int i = 0; i < codes.length; i++) {
			request(codes[i]);
			// Each request starts a new PermissionActivity on mGame, popped and built here so the
			// latest dialog is this language's.
			Robolectric.buildActivity(PermissionActivity.class, shadowOf(mGame).getNextStartedActivity()).setup();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(labels[i], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		}
	}
}
