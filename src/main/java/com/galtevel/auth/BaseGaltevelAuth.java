/*
 * Abstract base for the login flow. initAuth stores the launching activity as the original
 * context, registers the listener and asks the subclass to fetch auth info. checkAutoLogin later
 * makes that context current again and picks a login path. Subclasses supply every login, join,
 * convert and view method, along with the token checks and the context and GUI-listener storage
 * these two methods rely on. initAuth has to run before checkAutoLogin, which reads
 * mOriginalContext.
 */
package com.galtevel.auth;

import android.app.Activity;
import android.content.Context;

import com.galtevel.core.common.CLog;

public abstract class BaseGaltevelAuth {
	/**
	 * Set only by initAuth and read by checkAutoLogin, which makes it the current context again
	 * before choosing a login path.
	 */
	protected Context mOriginalContext;

	protected BaseGaltevelAuth() {
	}

	public void initAuth(Activity activity, GaltevelAuthListener listener) {
		CLog.i();
		mOriginalContext = activity;
		setCurrentContext(activity);
		setAuthListener(listener);
		requestAuthInfo(activity);
	}

	public void checkAutoLogin() {
		CLog.i();
		setCurrentContext(mOriginalContext);
		// A stored token decides the path: Google Play users log in through loginByGooglePlay with
		// the current context and GUI listener, other users log in with the token itself, and
		// without a token the login view opens.
		if(hasAccessToken()) {
			if(isGooglePlayUser())
				loginByGooglePlay(getCurrentContext(), getLoginGUIListener());
			else
				loginByAccessToken();
		} else {
			showLoginView();
		}
	}

	public abstract void setAuthListener(GaltevelAuthListener listener);
	public abstract void logout(Context context);
	public abstract void showLoginView();
	public abstract void showGuestLoginView();
	public abstract void showConvertMember();
	public abstract void showMyInfoWebView();

	protected abstract void loginByGooglePlay(Context context, LoginGUIListener listener);
	protected abstract void loginByFaceBook(Context context, LoginGUIListener listener);
	protected abstract void loginByGaltevel(Context context, String id, String pw, LoginGUIListener listener);
	protected abstract void loginByGuest();
	protected abstract void loginByAccessToken();
	protected abstract boolean hasAccessToken();
	protected abstract boolean isGooglePlayUser();
	protected abstract LoginGUIListener getLoginGUIListener();
	protected abstract void setLoginGUIListenr(LoginGUIListener listener);
	protected abstract Context getCurrentContext();
	protected abstract void setCurrentContext(Context context);

	protected abstract void joinByGaltevel(Context context, String id, String pw, String email, LoginGUIListener listener);
	protected abstract void joinByGooglePlay(Context context, LoginGUIListener listener);
	protected abstract void joinByFaceBook(Context context, LoginGUIListener listener);
	protected abstract void convertByGaltevel(Context context, String id, String pw, String email, LoginGUIListener listener);
	protected abstract void convertByGooglePlay(Context context, LoginGUIListener listener);
	protected abstract void convertByFaceBook(Context context, LoginGUIListener listener);

	protected abstract void requestAuthInfo(Context context);
}
