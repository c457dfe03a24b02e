// Stand-in for Play Games services' invitation to a real-time room. It is handed over inside the
// app only, so a parcel carries its id alone.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
    public static final int INVITATION_TYPE_REAL_TIME = 0;

    private final String invitationId;
    private final Participant inviter;
    private final long creationTimestamp;
    private final int availableAutoMatchSlots;

    public Invitation(String invitationId, Participant inviter, long creationTimestamp, int availableAutoMatchSlots) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.creationTimestamp = creationTimestamp;
        this.availableAutoMatchSlots = availableAutoMatchSlots;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public int getInvitationType() {
        // This stub always reports real-time, while Play services' invitations can also be
        // turn-based.
        return INVITATION_TYPE_REAL_TIME;
    }

    public int getAvailableAutoMatchSlots() {
        return availableAutoMatchSlots;
    }

    /** An invitation never changes, so it is its own frozen copy. */
    public Invitation freeze() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationId);
    }
}
