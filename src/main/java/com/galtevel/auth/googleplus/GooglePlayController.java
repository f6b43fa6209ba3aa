/*
 * Runs Google sign-in, friend-list loading and interactive posts through one GoogleApiClient built
 * with the Games and Plus APIs and the email and profile scopes. Each request method stores the
 * pending operation in the static mGoogleType, then either acts at once if the client is connected
 * or calls connect, after which onConnected dispatches on that type. When a connection fails with
 * a resolution, a resolution activity is started, and the host activity must pass its result to
 * onActivityResult. ServerAuthHandler stores the id token through setIdToken, and getToken later
 * reads it together with the player name before calling the abstract success or failure callbacks.
 * The no-argument constructor builds no client, so setActivity and initGoogleApiClient must run
 * before connect.
 */
package com.galtevel.auth.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.SingleTon;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.PersonBuffer;

public abstract class GooglePlayController
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult> {

	/**
	 * Operation codes kept in mGoogleType, and for posts also used as the activity request code;
	 * only the login code is public, so callers can compare against it.
	 */
	public static final int REQUEST_TYPE_GOOGLE_PLUS_LOGIN 					= 1001;
	private static final int REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST 	= 1002;
	private static final int REQUEST_TYPE_GOOGLE_PLUS_FRIEND_CONNECTED_LIST = 1003;

	private static final int REQUEST_TYPE_GOOGLE_POST = 1004;
	/**
	 * Request code for the resolution activity started in onConnectionFailed; onActivityResult
	 * matches on it.
	 */
	private static final int REQUEST_CODE_GOOGLE_LOGIN 						= 8999;
	private static final String SCOPE_EMAIL 		= "https://www.googleapis.com/auth/userinfo.email";
	private static final String SCOPE_PROFILE 		= "https://www.googleapis.com/auth/userinfo.profile";
	/**
	 * True while a resolution activity is open, so further connection failures do not launch a
	 * second one; cleared in onActivityResult or when sending the intent fails.
	 */
	private boolean mIntentInProgress;

	public GoogleApiClient mGoogleApiClient;
	private Activity mActivity;
	/**
	 * Static, so every instance shares the pending operation; -1 means no request yet, and
	 * onConnected does nothing for it.
	 */
	private static int mGoogleType = -1;
	private String mGoogleName;
	private String mGoogleToken;
	private String mIdToken = "";
	private ConnectionResult mConnectionResult;

	public GooglePlayController() {
	}

	public GooglePlayController(Activity activity) {
		mActivity = activity;
		initGoogleApiClient();
	}
	
	public void connect(){
		mGoogleApiClient.connect();
	}
	
	public void disconnect(){
		mGoogleApiClient.disconnect();
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	private void showProgressDialog() {
		if(!mActivity.isFinishing() && !mActivity.isDestroyed()) {
			CLog.e("","showProgressDialog");
			SingleTon.getInstance().showProgressDialog(mActivity, "Loading...", 2);
		}
	}
	public void dismissProgressDialog() {
		if(!mActivity.isFinishing()) {
			CLog.e("","dismissProgressDialog");
			SingleTon.getInstance().dismissProgressDialog();
		}
	}

	/**
	 * Needs mActivity to be set already, because both the builder and the client id lookup read
	 * from it.
	 */
	public void initGoogleApiClient(){
		CLog.e("GOOGLE PLUS", "");
		Games.GamesOptions mGamesApiOptions =  Games.GamesOptions.builder().build();
		ServerAuthHandler mServerAuthHandler = new ServerAuthHandler(this);


		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API, mGamesApiOptions)
				.addScope(Games.SCOPE_GAMES)
				.addApi(Plus.API)
				.addScope(new Scope(SCOPE_EMAIL))
				.addScope(new Scope(SCOPE_PROFILE))
				.requestServerAuthCode(mActivity.getResources().getString(getGoogleClientId()), mServerAuthHandler)
				.build();
	}
	/**
	 * Looks the resource up by name; getIdentifier returns 0 when no such string exists, and
	 * getString then throws Resources.NotFoundException.
	 */
	private int getGoogleClientId() {
		return mActivity.getResources().getIdentifier("google_client_id", "string", mActivity.getPackageName());
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		CLog.e("GOOGLE PLUS", "onConnectionFailed" +( result != null?result.toString():""));
		mConnectionResult = result;
		// Only the first failure with a resolution opens UI; later failures while it is open are
		// only stored in mConnectionResult.
		if (!mIntentInProgress && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				Log.e("GOOGLE PLUS", "startIntentSenderForResult");
				mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_GOOGLE_LOGIN);
			} catch (IntentSender.SendIntentException e) {
				Log.e("GOOGLE PLUS", "SendIntentException");
				mIntentInProgress = false;
				// The resolution could not be launched, so a new connection attempt is made
				// instead.
				mGoogleApiClient.connect();
			}
		} else if (!mIntentInProgress) {
			// no resolution to offer: the sign-in ends here (a pending resolution answers through onActivityResult)
			onFailGoogleLogin(mGoogleType);
			dismissProgressDialog();
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		CLog.e("GOOGLE PLUS", connectionHint != null?connectionHint.toString() : "");
		CLog.e("mGoogleType", mGoogleType+"");
		// Login and friend-list requests continue here once connected; the post type falls through
		// to default, since posts go through startActivityForResult.
		switch(mGoogleType) {
		case REQUEST_TYPE_GOOGLE_PLUS_LOGIN:
			getToken();
			break;

		case REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST:
			Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
			break;


		default: break;
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		CLog.e("GOOGLE PLUS", cause + "");
		dismissProgressDialog();
	}

	/**
	 * The host activity must forward its results here, or a sign-in resolution never continues.
	 */
	public void onActivityResult(int requestCode, int resultCode) {
		CLog.e("GOOGLE PLUS", requestCode+"/"+resultCode);
		if(requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
			mIntentInProgress = false;
			// Reconnects only when the user accepted and the client is idle; any other case,
			// including RESULT_OK while already connected or connecting, calls onFailGoogleLogin
			// with the result code rather than a request type.
			if (resultCode == Activity.RESULT_OK
					&& !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting() ) {
				mGoogleApiClient.connect();
			}else {
				onFailGoogleLogin(resultCode);
				dismissProgressDialog();
			}
		} else if(requestCode == REQUEST_TYPE_GOOGLE_POST) {
			if (resultCode == Activity.RESULT_OK) {
				onSuccessPost();
			} else {
				Toast.makeText(mActivity, "Failed to create interactive post.", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * The type argument is not read; mGoogleType is always set to the login code.
	 */
	public void requestGoogleLogin(int type) {
		CLog.w();
		mGoogleType = REQUEST_TYPE_GOOGLE_PLUS_LOGIN;

		// Without Play services no connection is tried and failure is reported straight away.
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (available != ConnectionResult.SUCCESS) {
			Toast.makeText(mActivity, "Sign in with Google is not available.", Toast.LENGTH_LONG).show();
			onFailGoogleLogin(mGoogleType);
		} else if (mGoogleApiClient.isConnected()) {
			getToken();
		} else {
			mGoogleApiClient.connect();
		}
	}

	public void requestFriendList() {
		mGoogleType = REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST;
		CLog.e("","");
		if(mGoogleApiClient.isConnected()) {
			Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
		} else {
			mGoogleApiClient.connect();
		}

	}
	/**
	 * The outcome comes back through onActivityResult under REQUEST_TYPE_GOOGLE_POST.
	 */
	public void requestPost(Intent postIntent) {
		mGoogleType = REQUEST_TYPE_GOOGLE_POST;
		CLog.e("","");
		mActivity.startActivityForResult(postIntent, REQUEST_TYPE_GOOGLE_POST);
	}

	public abstract void onFailGoogleLogin(int type);
	public abstract void onSuccessGoogleLogin(int type, String token, String name);
	public abstract void onSuccessFriendList(PersonBuffer personBuffer);
	public abstract void onSuccessPost();

	/**
	 * Handles the loadVisible result started by requestFriendList or onConnected; the progress
	 * dialog is dismissed whatever the status.
	 */
	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		CLog.e("","code " + peopleData.getStatus().getStatusCode());
		switch(peopleData.getStatus().getStatusCode()) {
		case CommonStatusCodes.SUCCESS:
			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			onSuccessFriendList(personBuffer);
			break;

		// mGoogleType still holds the friend-list code, so the new connection reloads the list in
		// onConnected.
		case CommonStatusCodes.SIGN_IN_REQUIRED:
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
			break;

		default:
			CLog.e("", "Error when listing people: " + peopleData.getStatus());
			break;
		}
		dismissProgressDialog();
	}

	/**
	 * Used on logout: clears the default account and revokes access when connected, and
	 * invalidates the cached token in every case.
	 */
	public void clearToken() {
		// 로그아웃 부분 거쳐지는 부분
		CLog.e("GOOGLE PLUS", mGoogleApiClient.isConnected()+"" );
		CLog.e("GOOGLE PLUS ing", mGoogleApiClient.isConnecting()+"" );

		try {
			if (mGoogleApiClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
						.setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								// A failed revoke leaves the client connected, so it is
								// disconnected first; both paths reconnect and invalidate the
								// token again.
								if (!status.isSuccess()) {
									mGoogleApiClient.disconnect();
								}
								mGoogleApiClient.connect();
								GoogleAuthUtil.invalidateToken(mActivity, mGoogleToken);

							}
						});
			}
			GoogleAuthUtil.invalidateToken(mActivity, mGoogleToken);
		}catch (Exception e) {
			e.printStackTrace();
		}


	}


	/**
	 * Reads the player name off the main thread; onPostExecute then runs on the main thread to
	 * save the token and call the callbacks.
	 */
	private void getToken() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				// 재로그인 부분에서 거쳐지는 부분1
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// 재로그인 부분에서 거쳐지는 부분2
				CLog.e("GOOGLE PLUS", "isConnected " +mGoogleApiClient.isConnected());
				CLog.e("GOOGLE PLUS", "isConnecting" +mGoogleApiClient.isConnecting());
				if(!mGoogleApiClient.isConnected()) {
					return false;
				} else {
					mGoogleName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
					CLog.e("GOOGLE PLUS", mGoogleToken != null ? "token set" : "token null");

					return true;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					AuthCommon.saveGoogleToken(mActivity, mGoogleToken);
					onSuccessGoogleLogin(mGoogleType, mGoogleToken, mGoogleName);
				} else {
					// Reconnecting fires onConnected again, and since mGoogleType is still the
					// login code, getToken retries.
					mGoogleApiClient.reconnect();
				}
				dismissProgressDialog();
			}
		}.execute();
	}
	
	/**
	 * Called from ServerAuthHandler during connection; the value goes into mGoogleToken, not
	 * mIdToken.
	 */
	void setIdToken(String token) {
		this.mGoogleToken = token;
	}

	String getIdToken() {
		return mGoogleToken;
	}
}
