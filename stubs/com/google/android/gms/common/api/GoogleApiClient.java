/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play Services 7.x), with its Builder
 * and callback interfaces. Sign-in services are not rebuilt: connect() answers on the main thread as the
 * real client does for the stand-in device's account (GoogleAuthUtil): while the app has no default account
 * it fails with SIGN_IN_REQUIRED and a resolution (the account picker); once one is picked it hands the
 * account's id token to the ServerAuthCodeCallbacks, is connected and calls onConnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public interface ServerAuthCodeCallbacks {
		CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet);
		boolean onUploadServerAuthCode(String idToken, String serverAuthCode);

		final class CheckResult {
			private CheckResult() {
			}

			public static CheckResult newAuthNotRequiredResult() {
				return new CheckResult();
			}
		}
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
		private final Set<Scope> mScopes = new HashSet<Scope>();
		private String mServerClientId;
		private ServerAuthCodeCallbacks mServerAuthCodeCallbacks;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			mConnectionCallbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		/**
		 * The Api is dropped here, unlike Play Services, where the APIs added decide which
		 * services the client connects to.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			mScopes.add(scope);
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks callbacks) {
			mServerClientId = serverClientId;
			mServerAuthCodeCallbacks = callbacks;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	private boolean mConnecting;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	public Context getContext() {
		return mBuilder.mContext;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				String account = GoogleAuthUtil.getDefaultAccount(getContext());
				if (account == null) {
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
					for (OnConnectionFailedListener listener : mBuilder.mFailedListeners) {
						listener.onConnectionFailed(result);
					}
					return;
				}
				if (mBuilder.mServerAuthCodeCallbacks != null) {
					String idToken = GoogleAuthUtil.getToken(getContext(), account, "audience:server:client_id:" + mBuilder.mServerClientId);
					// The CheckResult returned is ignored and onUploadServerAuthCode is never
					// called here, whereas Play Services, when the check asks for server auth,
					// fetches a server auth code and hands it to onUploadServerAuthCode.
					mBuilder.mServerAuthCodeCallbacks.onCheckServerAuthorization(idToken, mBuilder.mScopes);
				}
				mConnected = true;
				for (ConnectionCallbacks callbacks : mBuilder.mConnectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		mConnecting = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
