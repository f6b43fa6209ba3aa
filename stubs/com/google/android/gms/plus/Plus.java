/*
 * Stand-in for com.google.android.gms.plus.Plus (Google Play Services 7.x): the Plus API, PeopleApi (the
 * stand-in account's visible people: none) and AccountApi, which clears the app's default account and
 * revokes its access (the id token is invalidated and the client disconnected).
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class Plus {
	public static final Api API = new Api("Plus.API");

	public static final People PeopleApi = new People() {
		@Override
		public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
			final boolean connected = googleApiClient.isConnected();
			return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
				@Override
				public Status getStatus() {
					return new Status(connected ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
				}

				@Override
				public PersonBuffer getPersonBuffer() {
					return connected ? new PersonBuffer() : null;
				}
			});
		}
	};

	public static final Account AccountApi = new Account() {
		@Override
		public void clearDefaultAccount(GoogleApiClient googleApiClient) {
			GoogleAuthUtil.setDefaultAccount(googleApiClient.getContext(), null);
		}

		@Override
		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient googleApiClient) {
			// The revoke is done at once, before the PendingResult is returned. In Play services
			// it runs asynchronously.
			Context context = googleApiClient.getContext();
			// getToken hands back the token the app holds, which the revoke makes invalid
			GoogleAuthUtil.invalidateToken(context, GoogleAuthUtil.getToken(context, GoogleAuthUtil.ACCOUNT_EMAIL, "revoke"));
			GoogleAuthUtil.setDefaultAccount(context, null);
			googleApiClient.disconnect();
			return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
		}
	};

	private Plus() {
	}
}
