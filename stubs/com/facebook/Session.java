/*
 * Stand-in for com.facebook.Session (Facebook SDK 3.x) with its StatusCallback and OpenRequest. Sign-in is
 * not rebuilt: the stand-in holds one Facebook account (ACCOUNT_NAME), its id made on the app's first login
 * (each fresh install, e.g. each test, is another user). A session opens at once from the token cache;
 * without one, openForRead shows the stand-in login dialog, which answers the request's Activity through
 * onActivityResult(DEFAULT_AUTHORIZE_ACTIVITY_CODE, ...) on the main thread as Facebook's LoginActivity
 * does, and session.onActivityResult then opens the session with the account's new access token (cached
 * until closeAndClearTokenInformation). State changes reach the StatusCallback on the main thread. A test's
 * own call (cancelNextLogin, failNextLogin) makes the next login dialog cancelled or failed. The token is
 * "EAAB" + base64url of {"id":id,"name":ACCOUNT_NAME,"n":serial}, so a server can read whose it is.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	public static final String ACCOUNT_NAME = "Stand-in Fan";
	private static final String TOKEN_CACHE = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
	private static final String TOKEN_KEY = "com.facebook.TokenCachingStrategy.Token";

	private static Session sActiveSession;
	private static boolean sCancelNextLogin;
	private static String sNextLoginError;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState;
	private String mAccessToken;
	private StatusCallback mCallback;
	private boolean mLoginPending;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private final Activity mActivity;
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
			mActivity = activity;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		/**
		 * These three setters ignore their argument; Facebook's pass the permissions, login
		 * behavior and audience on to the login.
		 */
		public OpenRequest setPermissions(String... permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}
	}

	public Session(Context context) {
		mContext = context.getApplicationContext();
		mAccessToken = cache().getString(TOKEN_KEY, null);
		mState = mAccessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	// a test's own calls: the user cancels the next login dialog, or it fails with the error given
	public static void cancelNextLogin() {
		sCancelNextLogin = true;
	}

	public static void failNextLogin(String error) {
		sNextLoginError = error;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.mState != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.mState != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.setState(SessionState.OPENED, null);
		return session;
	}

	public final SessionState getState() {
		return mState;
	}

	public final boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return mState == SessionState.CLOSED_LOGIN_FAILED || mState == SessionState.CLOSED;
	}

	public final String getAccessToken() {
		return mAccessToken;
	}

	public final void openForRead(final OpenRequest openRequest) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that has a pending request.");
		}
		mCallback = openRequest.mCallback;
		if (mState == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
			return;
		}
		setState(SessionState.OPENING, null);
		mLoginPending = true;
		final boolean cancel = sCancelNextLogin;
		final String error = sNextLoginError;
		sCancelNextLogin = false;
		sNextLoginError = null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = openRequest.mActivity;
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				int resultCode = Activity.RESULT_CANCELED;
				Intent data = null;
				if (error != null) {
					data = new Intent().putExtra("error", error);
				} else if (!cancel) {
					resultCode = Activity.RESULT_OK;
					data = new Intent().putExtra("access_token", newAccessToken());
				}
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (!mLoginPending || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		mLoginPending = false;
		if (resultCode == Activity.RESULT_OK && data != null) {
			mAccessToken = data.getStringExtra("access_token");
			cache().edit().putString(TOKEN_KEY, mAccessToken).apply();
			setState(SessionState.OPENED, null);
		} else if (data != null && data.hasExtra("error")) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(data.getStringExtra("error")));
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
		}
		return true;
	}

	public final void closeAndClearTokenInformation() {
		cache().edit().remove(TOKEN_KEY).apply();
		mAccessToken = null;
		mLoginPending = false;
		setState(SessionState.CLOSED, null);
	}

	private void setState(final SessionState state, final Exception exception) {
		mState = state;
		final StatusCallback callback = mCallback;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, exception);
				}
			});
		}
	}

	private String newAccessToken() {
		String id = cache().getString("accountId", "1000" + Math.abs(new Random().nextLong()));
		int serial = cache().getInt("serial", 0) + 1;
		cache().edit().putString("accountId", id).putInt("serial", serial).apply();
		String json = "{\"id\":\"" + id + "\",\"name\":\"" + ACCOUNT_NAME + "\",\"n\":" + serial + "}";
		return "EAAB" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	private SharedPreferences cache() {
		return mContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
	}
}
