// Stand-in for Play Games services' status codes.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    /** No such room, or no such participant in it. */
    public static final int STATUS_REAL_TIME_ROOM_NOT_FOUND = 7001;
    /** The player holds no such pending invitation. */
    public static final int STATUS_INVITATION_NOT_FOUND = 7002;

    private GamesStatusCodes() {
    }
}
