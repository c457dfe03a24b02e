// Stand-in for Play Games services' participant of a room. Its id belongs to the room.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String participantId;
    private final String displayName;
    private int status;
    private boolean connected;

    public Participant(String participantId, String displayName, int status) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Stand-in players have no icon. */
    public String getIconImageUrl() {
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Play services' participants are read-only; these setters let this stub change status and
        // connection in place.
        this.status = status;
    }

    public boolean isConnectedToRoom() {
        return connected;
    }

    public void setConnectedToRoom(boolean connected) {
        this.connected = connected;
    }

    public ParticipantResult getResult() {
        return null;
    }
}
