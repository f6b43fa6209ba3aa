/*
 * Stand-in for com.google.android.gms.games.Player (Google Play Services 7.x).
 */
package com.google.android.gms.games;

public interface Player {
	String getDisplayName();
}
