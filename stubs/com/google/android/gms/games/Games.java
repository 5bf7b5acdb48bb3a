/*
 * Stand-in for Play Games: the signed-in account and its player.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccount().name;
    }

    public static final class Players {
        /**
         * Builds a new Player from the account name on each call, unlike the SDK class, which
         * returns the signed-in player.
         */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return new Player(client.getAccount().name);
        }
    }
}
