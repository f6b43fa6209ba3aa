/*
 * Runs one social login, Google Play or Facebook, chosen by an intent extra, and reports the
 * outcome through listeners held on the shared GaltevelAuth instance. onCreate installs an
 * anonymous controller on that instance, then starts the login request; each controller callback
 * both finishes this activity and notifies the matching listener. Results from screens the
 * controllers launch come back through onActivityResult, which hands them to the Google controller
 * and to the active Facebook session. Back presses are ignored, so the activity closes only from a
 * controller callback.
 */
package com.galtevel.auth;

import android.content.Intent;
import android.os.Bundle;

import com.galtevel.auth.common.AuthConstants;
import com.galtevel.auth.googleplus.GooglePlayController;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.facebook.FacebookController;
import com.facebook.Session;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class GaltevelAuthActivity extends GaltevelActivity {
	
	private static final String TAG = "GaltevelAuthActivity";
	
	private GaltevelAuth mGaltevelAuth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra falls back to Google, so any value other than the Google type takes the
		// Facebook path.
		int type = getIntent().getIntExtra(AuthConstants.LOGIN_INTENT_TYPE, AuthConstants.LOGIN_INTENT_TYPE_GOOGLE);
		
		mGaltevelAuth = GaltevelAuth.getInstance();
		
		if (type == AuthConstants.LOGIN_INTENT_TYPE_GOOGLE) {
			setGoogleController();
			loginGooglePlay();
		} else {
			setFacebookController();
			loginFacebook();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CLog.w(TAG, "onStart()");
	}
	
	private void setGoogleController() {
		// The controller is stored on the singleton, so onDestroy and onActivityResult reach it
		// through the same instance; mGooglePlayListener must already be set on GaltevelAuth
		// before this activity starts, because every callback below calls it.
		mGaltevelAuth.mGooglePlayController = new GooglePlayController(this) {
			
			@Override
			public void onSuccessPost() {
				GaltevelAuthActivity.this.finish();
				// Post and friend-list results report success with an empty token and name.
				GaltevelAuth.getInstance().mGooglePlayListener.onSuccess("", "");
			}
			
			@Override
			public void onSuccessGoogleLogin(int type, String token, String name) {
				GaltevelAuth.getInstance().mGooglePlayListener.onSuccess(token, name);
				GaltevelAuthActivity.this.finish();
			}
			
			@Override
			public void onSuccessFriendList(PersonBuffer friendList) {
				GaltevelAuthActivity.this.finish();
				GaltevelAuth.getInstance().mGooglePlayListener.onSuccess("", "");
			}
			
			@Override
			public void onFailGoogleLogin(int result) {
				GaltevelAuth.getInstance().mGooglePlayListener.onFailure();
				GaltevelAuthActivity.this.finish();
			}
		};
	}
	
	private void loginGooglePlay() {
		mGaltevelAuth.mGooglePlayController.requestGoogleLogin(GooglePlayController.REQUEST_TYPE_GOOGLE_PLUS_LOGIN);
	}
	
	private void setFacebookController() {
		mGaltevelAuth.mFacebookController = new FacebookController(this) {
			@Override
			public void onSuccessFacebookLogin(int result, String token) {
				GaltevelAuthActivity.this.finish();
				GaltevelAuth.getInstance().mFacebookListener.onSuccess(token, "");
			}
			
			@Override
			public void onFailFacebookLogin(int result, String msg) {
				GaltevelAuthActivity.this.finish();
				GaltevelAuth.getInstance().mFacebookListener.onFailure();
			}
		};
	}
	
	private void loginFacebook() {
		mGaltevelAuth.mFacebookController.requestFacebookLogin(1);
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Google controller's progress dialog is dismissed here because the activity that
		// hosts it is going away.
		if (mGaltevelAuth != null && mGaltevelAuth.mGooglePlayController != null) {
			mGaltevelAuth.mGooglePlayController.dismissProgressDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		CLog.i(TAG, "requestCode : " + requestCode + " / resultCode :" + resultCode);
		
		if (mGaltevelAuth != null && mGaltevelAuth.mGooglePlayController != null) {
			
			// The account name extra is only logged; the controller receives just the two codes.
			if (data != null) {
				String mEmail = data.getStringExtra("authAccount"); //$NON-NLS-1$
				CLog.e("email", "" + mEmail);
			}
			mGaltevelAuth.mGooglePlayController.onActivityResult(requestCode, resultCode);
		}
		
		// This is checked separately from the Google branch, so when both controllers are set on
		// the shared instance, one result reaches both.
		if (mGaltevelAuth != null && mGaltevelAuth.mFacebookController != null) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}
}
