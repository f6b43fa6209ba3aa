/*
 * Logs in to Facebook through the Session API and reports the outcome to a subclass through two
 * abstract callbacks. requestFacebookLogin stores a type code, then reuses, opens or replaces the
 * active Session. SessionStatusCallback handles the result. On success it saves the token through
 * Utils and calls onSuccessFacebookLogin. On an error it clears the token unless the user
 * cancelled, then calls onFailFacebookLogin. Both callbacks get back the stored type code.
 * getSavedAccessToken and clearToken read and wipe the cached session.
 */
package com.galtevel.facebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

public abstract class FacebookController {
	private static final String TAG = "FacebooController";
	private static final String FACEBOOK_INFO_URL = "https://www.facebook.com/help/223900927622502";
	private static final String GALTEVEL_CS_PATH = "/content/html/cs.html";

	private Activity mActivity;
	/**
	 * Code from the latest login request, echoed to both callbacks; a second request before the
	 * first finishes overwrites it.
	 */
	private int mFacebookType;

	public FacebookController(Activity a) {
		mActivity = a;
	}

	public void requestFacebookLogin(int facebookTypeCode) {
		facebookSDKLogin(facebookTypeCode, statusCallback);
	}

	public abstract void onSuccessFacebookLogin(int type, String accessToken);
	public abstract void onFailFacebookLogin(int type, String errorMessage);

	/**
	 * A session that is neither opened nor closed is opened in place. A closed one is replaced by
	 * a new Session before opening. An already opened one goes through openActiveSession with
	 * login UI allowed, so the callback still fires.
	 */
	private void facebookSDKLogin(int type, Session.StatusCallback sc) {
		mFacebookType = type;
		Session session = Session.getActiveSession();

		if (session == null) {
			CLog.e(TAG, "session == null");
			session = new Session(mActivity);
		}  

		Session.setActiveSession(session);

		CLog.e(TAG,"sessionstate : " + session.getState());

		if (!session.isOpened() && !session.isClosed()) {
			CLog.e(TAG, "CREATED_TOKEN_LOADED");
			openRequest(session, sc);
		} else if(session.isClosed()) {
			CLog.e(TAG,"isClosed");
			session = new Session(mActivity);
			Session.setActiveSession(session);
			openRequest(session, sc);
		} else {
			CLog.e(TAG, "openActiveSession" + session.getState());
			Session.openActiveSession(mActivity, true, sc);
		}
	}

	/**
	 * Returns an empty string, never null, when no cached session or no token exists.
	 */
	public String getSavedAccessToken() {
		Session session = Session.openActiveSessionFromCache(mActivity);

		String token = "";
		if (session == null) {
			// FACEBOOK Account not saved.
		} else {
			token = session.getAccessToken();

			if (token == null) {
				token = "";
			}
		}

		return token;
	}

	/**
	 * Asks for email and user_friends; SSO_WITH_FALLBACK tries the installed Facebook app first,
	 * then a web dialog.
	 */
	private void openRequest(Session session, Session.StatusCallback sc) {
		Session.OpenRequest request = new Session.OpenRequest(mActivity);
		request.setCallback(sc);
		request.setPermissions("email", "user_friends");
		request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
		session.openForRead(request);
	}

	/**
	 * Runs in the background; the response arrives only through callback.
	 */
	public void requestGraphPath(Session session, String graphPath, Bundle params, Request.Callback callback) {
		Request request = new com.facebook.Request(session, graphPath, params, null, callback);
		request.executeAsync();
	}

	/**
	 * The callback used for every login started by requestFacebookLogin.
	 */
	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			CLog.e(TAG, state.toString() + " : " + toString());

			// Cancellation keeps the stored token; any other error wipes it. Both paths report
			// failure with the exception message.
			if (exception != null) {
				if ( exception instanceof FacebookOperationCanceledException == false) {
					CLog.w();
					clearToken();
				}
				onFailFacebookLogin(mFacebookType, exception.getMessage());

				return;
			}

			CLog.w();
			if (session.isOpened()) {
				CLog.e(TAG, "2session is opened :" + state);

				if ( session.getAccessToken() != null && session.getAccessToken().equals("") ) {
					CLog.w(TAG, "saveExtToken :exist");
				}

				// The token is saved before the success callback, so the subclass can read it back
				// from Utils.
				Utils.getInstance().saveFacebookToken(mActivity, session.getAccessToken());

				onSuccessFacebookLogin(mFacebookType, session.getAccessToken());
			} else {
				CLog.e(TAG, "2session is not opened :" + state);
				CLog.w(TAG, "saveExtToken :" + session.getAccessToken());
			}
		}
	}

	private void showErrorDialog(Exception e) {
	}

	/**
	 * Positive dismisses and reports failure. Negative opens Facebook's help page. Neutral opens
	 * the support page.
	 */
	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (dialog != null) {
					dialog.dismiss();
				}			

				onFailFacebookLogin(mFacebookType, "Facebook Error");
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				showBrowser(FACEBOOK_INFO_URL);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				// For example AUTH_WEB_URL + "/content/html/cs.html?id=" + GAME_ID + "&language="
				// + the device language name.
				String url = CoreConstants.BaseURL.AUTH_WEB_URL + GALTEVEL_CS_PATH + "?id=" + CoreConstants.GAME_ID + "&language=" + Common.getLanguageName(mActivity);
				showBrowser(url);
				break;
			}
		}
	};

	private void showBrowser(String url){
		Uri uri = Uri.parse(url);
		Intent it  = new Intent(Intent.ACTION_VIEW,uri);
		// Needed to start an activity from a non-activity context; the browser runs in its own
		// task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(it);
	}

	/**
	 * Closes the active session, or else one reopened from cache without UI, and drops its token.
	 * Only the active-session path also removes the copy saved through Utils. Clearing the active
	 * session makes the next login create a new Session.
	 */
	public void clearToken(){
		Session session = Session.getActiveSession(); 
		if (session != null) {
			session.closeAndClearTokenInformation();
			Utils.getInstance().removeFacebookToken(mActivity);
		}else{
			session = Session.openActiveSession(mActivity, false, null);
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		}
		Session.setActiveSession(null);
	}
}
