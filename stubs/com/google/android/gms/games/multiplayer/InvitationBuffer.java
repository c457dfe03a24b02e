// Stand-in for Play Games services' buffer of loaded invitations.
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class InvitationBuffer {
    private final List<Invitation> invitations;

    public InvitationBuffer(List<Invitation> invitations) {
        this.invitations = new ArrayList<>(invitations);
    }

    public int getCount() {
        return invitations.size();
    }

    public Invitation get(int index) {
        return invitations.get(index);
    }

    public void close() {
        invitations.clear();
    }
}
