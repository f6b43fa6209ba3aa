/*
 * Stand-in for com.google.android.gms.plus.Account (Google Play Services 7.x).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Account {
	void clearDefaultAccount(GoogleApiClient googleApiClient);
	PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient googleApiClient);
}
