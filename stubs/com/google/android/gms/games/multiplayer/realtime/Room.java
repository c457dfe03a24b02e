// Stand-in for Play Games services' real-time room. The service makes it; the example and the
// tests play the other players through addParticipant and the participants' setters. It is handed
// over inside the app only, so a parcel carries its id alone.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lacks Play services' room status, creator id, variant and getParticipantIds.
 */
public class Room implements Parcelable {
    private final String roomId;
    private final RoomConfig config;
    private final ArrayList<Participant> participants = new ArrayList<>();
    private final Map<String, String> participantIds = new HashMap<>();
    private final Map<String, RealTimeMessageReceivedListener> receivers = new HashMap<>();

    Room(String roomId, RoomConfig config) {
        this.roomId = roomId;
        this.config = config;
    }

    public String getRoomId() {
        return roomId;
    }

    /** The request that created this room. */
    public RoomConfig getConfig() {
        return config;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The id that the player has in this room, or null. */
    public String getParticipantId(String playerId) {
        return participantIds.get(playerId);
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : participants) {
            if (p.getParticipantId().equals(participantId))
                return p;
        }
        return null;
    }

    /**
     * Puts the player in the room with that status, or updates the player already in it; messages
     * to it go to receiver, when its device has one.
     */
    public Participant addParticipant(String playerId, String displayName, int status, RealTimeMessageReceivedListener receiver) {
        String id = participantIds.get(playerId);
        if (id == null) {
            id = "p" + (participants.size() + 1);
            participantIds.put(playerId, id);
        }
        Participant participant = new Participant(id, displayName, status);
        Participant old = getParticipant(id);
        if (old != null)
            participants.set(participants.indexOf(old), participant);
        else
            participants.add(participant);
        if (receiver != null)
            receivers.put(id, receiver);
        return participant;
    }

    /** Hands the bytes to the recipient's device; false when it has none in this room. */
    boolean deliver(String senderId, byte[] data, String recipientId, boolean reliable) {
        RealTimeMessageReceivedListener receiver = receivers.get(recipientId);
        if (receiver == null)
            return false;
        receiver.onRealTimeMessageReceived(new RealTimeMessage(senderId, data.clone(), reliable));
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
    }
}
