/*
 * Stand-in for Play Games' player: its id is computed from the signed-in account's name.
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId;

    Player(String accountName) {
        playerId = "g" + (accountName.hashCode() & 0xffffffffL);
    }

    public String getPlayerId() {
        return playerId;
    }
}
