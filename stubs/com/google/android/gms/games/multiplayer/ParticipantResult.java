// Stand-in for Play Games services' result of a participant. Real-time rooms of the stand-in
// record no results, so no participant holds one.
package com.google.android.gms.games.multiplayer;

public class ParticipantResult {
    private final int result;

    /**
     * Lacks the participant id and placing that Play services' result holds.
     */
    public ParticipantResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
