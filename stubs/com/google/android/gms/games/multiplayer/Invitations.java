// Stand-in for Play Games services' invitations API: keeps each player's pending invitations and
// invitation listener.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Invitations {
    /**
     * Unlike Play services, whose result also carries a status and must be released, this result
     * has neither getStatus nor release.
     */
    public interface LoadInvitationsResult {
        InvitationBuffer getInvitations();
    }

    private final Map<String, List<Invitation>> pending = new HashMap<>();
    private final Map<String, OnInvitationReceivedListener> listeners = new HashMap<>();

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        listeners.put(Games.Players.getCurrentPlayerId(client), listener);
    }

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }

    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
        final InvitationBuffer buffer = new InvitationBuffer(pendingOf(Games.Players.getCurrentPlayerId(client)));
        return new PendingResult<LoadInvitationsResult>(() -> buffer);
    }

    /** The service hands an invitation to the invited player. */
    public void deliver(String playerId, Invitation invitation) {
        // deliver, take and withdraw act as the service's own side; Play services' invitations API
        // has no such methods.
        pendingOf(playerId).add(invitation);
        OnInvitationReceivedListener listener = listeners.get(playerId);
        if (listener != null)
            listener.onInvitationReceived(invitation);
    }

    /** Takes the invitation off the player's pending ones; null when the player holds no such one. */
    public Invitation take(String playerId, String invitationId) {
        for (Iterator<Invitation> it = pendingOf(playerId).iterator(); it.hasNext(); ) {
            Invitation invitation = it.next();
            if (invitation.getInvitationId().equals(invitationId)) {
                it.remove();
                return invitation;
            }
        }
        return null;
    }

    /** The room closed before the player answered: the invitation is removed and the player told. */
    public void withdraw(String invitationId) {
        for (Map.Entry<String, List<Invitation>> entry : pending.entrySet()) {
            if (take(entry.getKey(), invitationId) != null && listeners.containsKey(entry.getKey()))
                listeners.get(entry.getKey()).onInvitationRemoved(invitationId);
        }
    }

    private List<Invitation> pendingOf(String playerId) {
        return pending.computeIfAbsent(playerId, id -> new ArrayList<>());
    }
}
