/*
 * Stand-in for com.google.android.gms.plus.People (Google Play Services 7.x).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {
	PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken);

	interface LoadPeopleResult {
		Status getStatus();
		PersonBuffer getPersonBuffer();
	}
}
