// Stand-in for Play Games services' real-time multiplayer API: makes, joins and leaves the rooms
// that it keeps, and hands messages to the participants' devices.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RealTimeMultiplayer {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Room> invitationRooms = new HashMap<>();
    private int lastToken;
    private int lastInvitation;

    public void create(GoogleApiClient client, RoomConfig config) {
        Room room = new Room("room-" + (rooms.size() + 1), config);
        rooms.put(room.getRoomId(), room);
        Player player = client.getPlayer();
        Participant inviter = room.addParticipant(player.getPlayerId(), player.getDisplayName(),
                Participant.STATUS_JOINED, config.getMessageReceivedListener());
        Bundle criteria = config.getAutoMatchCriteria();
        int slots = criteria == null ? 0 : criteria.getInt("max_automatch_players");
        for (String playerId : config.getInvitedPlayerIds()) {
            room.addParticipant(playerId, null, Participant.STATUS_INVITED, null);
            Invitation invitation = new Invitation("invitation-" + (++lastInvitation),
                    inviter, System.currentTimeMillis(), slots);
            invitationRooms.put(invitation.getInvitationId(), room);
            Games.Invitations.deliver(playerId, invitation);
        }
        // Play services answers later and reports connecting, peers and onRoomConnected. This stub
        // calls the room update listener at once and never calls the room status listener or
        // onRoomConnected.
        config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, room);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        Player player = client.getPlayer();
        Room room = Games.Invitations.take(player.getPlayerId(), config.getInvitationId()) == null
                ? null : invitationRooms.remove(config.getInvitationId());
        if (room == null) {
            config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_INVITATION_NOT_FOUND, null);
            return;
        }
        room.addParticipant(player.getPlayerId(), player.getDisplayName(), Participant.STATUS_JOINED,
                config.getMessageReceivedListener());
        config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Room room = rooms.get(roomId);
        String participantId = room == null ? null : room.getParticipantId(client.getPlayer().getPlayerId());
        if (participantId == null) {
            listener.onLeftRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_FOUND, roomId);
            return;
        }
        Participant participant = room.getParticipant(participantId);
        participant.setStatus(Participant.STATUS_LEFT);
        participant.setConnectedToRoom(false);
        boolean empty = true;
        for (Participant p : room.getParticipants())
            empty &= p.getStatus() != Participant.STATUS_JOINED;
        // Once nobody is left in the room, its pending invitations are withdrawn.
        if (empty) {
            for (Iterator<Map.Entry<String, Room>> it = invitationRooms.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Room> entry = it.next();
                if (entry.getValue() == room) {
                    it.remove();
                    Games.Invitations.withdraw(entry.getKey());
                }
            }
        }
        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
    }

    public void declineInvitation(GoogleApiClient client, String invitationId) {
        // Here declining only removes the invitation, as dismissing does; in Play services,
        // declining also tells the room, whose players see the peer decline.
        Games.Invitations.take(client.getPlayer().getPlayerId(), invitationId);
    }

    public void dismissInvitation(GoogleApiClient client, String invitationId) {
        Games.Invitations.take(client.getPlayer().getPlayerId(), invitationId);
    }

    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data,
            String roomId, String recipientParticipantId) {
        // The token is returned even when sending fails; Play services returns
        // REAL_TIME_MESSAGE_FAILED instead.
        int token = ++lastToken;
        int status = send(client, data, roomId, recipientParticipantId, true)
                ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_FOUND;
        if (callback != null)
            callback.onRealTimeMessageSent(status, token, recipientParticipantId);
        return token;
    }

    /** The message's token, or -1 when it could not be sent. */
    public int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String recipientParticipantId) {
        // Returns a token where Play services returns STATUS_OK or REAL_TIME_MESSAGE_FAILED.
        return send(client, data, roomId, recipientParticipantId, false) ? ++lastToken : -1;
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers)
                .putExtra("allow_automatch", allowAutomatch);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM")
                .putExtra("room", room)
                .putExtra("min_participants_to_start", minParticipantsToStart);
    }

    private boolean send(GoogleApiClient client, byte[] data, String roomId, String recipientParticipantId, boolean reliable) {
        Room room = rooms.get(roomId);
        if (room == null)
            return false;
        String senderId = room.getParticipantId(client.getPlayer().getPlayerId());
        return senderId != null && room.deliver(senderId, data, recipientParticipantId, reliable);
    }
}
