// Stand-in for Google Play services' client: a signed-in player, connected or not.
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

public class GoogleApiClient {
    private final Player player;
    private boolean connected;

    public GoogleApiClient(String playerId, String displayName) {
        player = new Player(playerId, displayName);
    }

    public void connect() {
        // Connects at once here, unlike Play services, which connects asynchronously.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The player signed in on this client. */
    public Player getPlayer() {
        return player;
    }
}
