/*
 * Stand-in for com.google.android.gms.games.Games (Google Play Services 7.x): the Games API, its scope and
 * options, and Players, whose current player is the signed-in stand-in account (GoogleAuthUtil).
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Players Players = new Players() {
		@Override
		public Player getCurrentPlayer(GoogleApiClient apiClient) {
			if (!apiClient.isConnected()) {
				throw new IllegalStateException("GoogleApiClient must be connected.");
			}
			return new Player() {
				@Override
				public String getDisplayName() {
					return GoogleAuthUtil.DISPLAY_NAME;
				}
			};
		}
	};

	private Games() {
	}

	public static final class GamesOptions {
		private GamesOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private Builder() {
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}
}
