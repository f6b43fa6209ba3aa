/*
 * Stand-in for com.google.android.gms.games.Players (Google Play Services 7.x).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
	Player getCurrentPlayer(GoogleApiClient apiClient);
}
