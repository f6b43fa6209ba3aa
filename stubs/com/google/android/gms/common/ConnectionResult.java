/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play Services 7.x). SIGN_IN_REQUIRED
 * has a resolution: the stand-in account picker. startResolutionForResult answers the Activity through
 * onActivityResult(requestCode, ...) on the main thread, as the picker would: RESULT_OK with "authAccount"
 * after making the stand-in account the app's default, or RESULT_CANCELED when a test's own call
 * cancelNextResolution() says the user cancels. A resolution can be started once (a one-shot PendingIntent);
 * a finished Activity gets no result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;

import java.lang.reflect.Method;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private static boolean sCancelNextResolution;
	private final int mStatusCode;
	private boolean mResolutionStarted;

	public ConnectionResult(int statusCode) {
		mStatusCode = statusCode;
	}

	// a test's own call: the user cancels the next account picker
	public static void cancelNextResolution() {
		sCancelNextResolution = true;
	}

	public boolean hasResolution() {
		// True only for SIGN_IN_REQUIRED. Play services' ConnectionResult has a resolution
		// whenever it holds a PendingIntent.
		return mStatusCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			return;
		}
		if (mResolutionStarted) {
			throw new IntentSender.SendIntentException("resolution already used");
		}
		mResolutionStarted = true;
		final boolean cancel = sCancelNextResolution;
		sCancelNextResolution = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				int resultCode = Activity.RESULT_CANCELED;
				Intent data = null;
				if (!cancel) {
					GoogleAuthUtil.setDefaultAccount(activity, GoogleAuthUtil.ACCOUNT_EMAIL);
					resultCode = Activity.RESULT_OK;
					data = new Intent().putExtra("authAccount", GoogleAuthUtil.ACCOUNT_EMAIL).putExtra("accountType", "com.google");
				}
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + hasResolution() + "}";
	}
}
