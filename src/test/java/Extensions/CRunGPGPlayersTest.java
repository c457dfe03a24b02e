/*
 * Drives CRunGPGPlayers through each of its jobs the way the runtime would: actions go in through
 * act, expressions come out through exp, result screens come back through ext.onActivityResult,
 * and events() ends the frame and returns the conditions that fired since its last call. The Play
 * Games classes answer as the service does, so each test first builds the service side with the
 * Host helpers (rooms, peers, invitations, messages) and then checks the extension's events,
 * expressions and the participants' statuses. Each test starts from startAsAnn and ends in
 * leaveAnyRoom. Because events() uses up what it returns, tests call it on its own to drop the
 * events of setup steps before checking the ones that matter.
 */
package Extensions;

import static Extensions.CRunGPGPlayers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each job of the extension as the engine runtime calls it, with the Play Games stand-in answering. */
public class CRunGPGPlayersTest extends Host {
    /**
     * Every test starts signed in as Ann, with no connection hint and both opponent limits at 1;
     * tests that need other limits set them again before asking for a room, since the next request
     * carries whatever was set last.
     */
    @Before
    public void startAsAnn() {
        start(player("Ann"), null);
        act(ACTMINOPP, 1);
        act(ACTMAXOPP, 1);
    }

    @After
    public void leaveAnyRoom() {
        // MMFMultiPlayer.getInstance() is reached statically rather than through this test's
        // extension, so the room held at the end of a test is left here whatever the test did.
        MMFMultiPlayer.getInstance().leaveRoom();
    }

    /**
     * The one-element array lets the callback store the invitation, which is read right after
     * setResultCallback returns; this only works when the callback runs during that call, and get
     * throws when index is past the pending invitations. Each call loads the list again, so after
     * a decline pending(0) is a different invitation.
     */
    private Invitation pending(int index) {
        Invitation[] found = new Invitation[1];
        Games.Invitations.loadInvitations(client).setResultCallback(r -> found[0] = r.getInvitations().get(index));
        return found[0];
    }

    /**
     * Checks that the only event since the last events() call is CNDONERROR, that its value is the
     * expected code and that a message came with it; since events() is used up, several of these
     * checks can follow one another.
     */
    private void assertError(int code) {
        assertEquals(Collections.singletonList(CNDONERROR), events());
        assertEquals(code, exp(EXPERRORVALUE).getInt());
        assertFalse(exp(EXPERRORSTRING).getString().isEmpty());
    }

    /**
     * Reads the keep-screen-on bit from the runtime window's flags; auto-match sets it, and
     * leaving on stop or on back clears it.
     */
    private boolean screenKeptOn() {
        return (runtime.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * The status listener takes lists of participant ids; this wraps the id of one participant.
     */
    private static List<String> ids(Participant p) {
        return Collections.singletonList(p.getParticipantId());
    }

    // 1. Start and connect
    @Test
    public void startJoinsTheInvitationOfTheConnectionHint() {
        // Bea's room invites Ann with no auto-match slots, so it is the only pending invitation,
        // at index 0.
        Room room = invitedBy(player("Bea"), 0);
        Bundle hint = new Bundle();
        // The invitation goes into the hint under the key "invitation"; starting again with Ann's
        // own client and this hint makes the extension join during creation, with no action
        // called, and open the waiting room.
        hint.putParcelable("invitation", pending(0));
        start(client, hint);
        started(RC_WAITING_ROOM);
        assertEquals(Participant.STATUS_JOINED, room.getParticipant(myId(room)).getStatus());
    }

    @Test
    public void withoutAClientTheGuardedActionsDoNothing() {
        // With no signed-in client, each of these actions does nothing: no error event fires and
        // no screen is started.
        start(null, null);
        act(ACTAUTOMATCH, "", "");
        act(ACTINVITEUI, 0);
        act(ACTSHOWINVUI);
        act(ACTREADINV);
        act(ACTSHOWROOMS);
        act(ACTLEAVEROOMS);
        assertTrue(events().isEmpty());
        assertNull(shadowOf(runtime).getNextStartedActivityForResult());
    }

    // 2. Match settings
    @Test
    public void matchSettingsAreWhatTheNextRoomRequestCarries() {
        // The limits go into the auto-match criteria as min 2 and max 3, and the two texts of
        // ACTSETROLE become the exclusive bit mask 12 and the variant 7 of the next request.
        act(ACTMINOPP, 2);
        act(ACTMAXOPP, 3);
        act(ACTSETROLE, "12", "7");
        RoomConfig request = autoMatch().getConfig();
        assertEquals(2, request.getAutoMatchCriteria().getInt("min_automatch_players"));
        assertEquals(3, request.getAutoMatchCriteria().getInt("max_automatch_players"));
        assertEquals(12L, request.getAutoMatchCriteria().getLong("exclusive_bit_mask"));
        assertEquals(7, request.getVariant());

        // A role that is not a number is sent as mask 0, and a variant of 1024 is sent as -1; a
        // new autoMatch is needed to read the new settings from the next request.
        act(ACTSETROLE, "abc", "1024");
        request = autoMatch().getConfig();
        assertEquals(0L, request.getAutoMatchCriteria().getLong("exclusive_bit_mask"));
        assertEquals(-1, request.getVariant());
    }

    // 3. Quick auto-match
    @Test
    public void autoMatchCreatesARoomAndShowsTheWaitingRoom() {
        // One auto-match fires only CNDROOMCREATED, joins Ann to the new room and keeps the screen
        // on.
        Room room = autoMatch();
        assertEquals(Collections.singletonList(CNDROOMCREATED), events());
        assertEquals(Participant.STATUS_JOINED, room.getParticipant(myId(room)).getStatus());
        assertTrue(screenKeptOn());
    }

    // 4. Invite players
    @Test
    public void invitePlayersLeavesTheRoomAndCreatesOneWithTheChosen() {
        // Ann first holds a connected room; calling events() on its own drops its
        // CNDPLAYERCONNECTED, so the checks below see only what the invite result fires.
        Room old = autoMatch();
        connect(old);
        events();
        act(ACTINVITEUI, 0);
        assertTrue(started(RC_SELECT_PLAYERS).getBooleanExtra("allow_automatch", false));

        String bea = player("Bea").getPlayer().getPlayerId();
        // The screen's answer names Bea and asks for 1 to 2 auto-matched players.
        Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(bea)))
                .putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 2);
        ext.onActivityResult(RC_SELECT_PLAYERS, Activity.RESULT_OK, chosen);
        Room room = started(RC_WAITING_ROOM).getParcelableExtra("room");
        // The old room is left before the new one is created, in that order, and the new room
        // takes max 2 from the screen's answer rather than the limit of 1 set in startAsAnn.
        assertEquals(Arrays.asList(CNDPLAYERDISCONNECTED, CNDROOMCREATED), events());
        assertEquals(Participant.STATUS_LEFT, old.getParticipant(myId(old)).getStatus());
        assertEquals(Participant.STATUS_INVITED, room.getParticipant(room.getParticipantId(bea)).getStatus());
        assertEquals(2, room.getConfig().getAutoMatchCriteria().getInt("max_automatch_players"));
    }

    // 5. Invitation inbox
    @Test
    public void invitationInboxJoinsTheChosenInvitation() {
        Room room = invitedBy(player("Bea"), 0);
        act(ACTSHOWINVUI);
        started(RC_INVITATION_INBOX);
        // Choosing Bea's invitation in the inbox joins Ann to her room and opens the waiting room.
        ext.onActivityResult(RC_INVITATION_INBOX, Activity.RESULT_OK, new Intent().putExtra("invitation", pending(0)));
        started(RC_WAITING_ROOM);
        assertEquals(Participant.STATUS_JOINED, room.getParticipant(myId(room)).getStatus());
        // CNDINVITATIONUI fires once for the result, once more on the first continueRunObject
        // after it, and not on the second.
        assertEquals(Collections.singletonList(CNDINVITATIONUI), events());
        ext.continueRunObject();
        assertEquals(Collections.singletonList(CNDINVITATIONUI), events());
        ext.continueRunObject();
        assertTrue(events().isEmpty());
    }

    // 6. Read invitations
    @Test
    public void readInvitationsGivesEachPendingOne() {
        GoogleApiClient bea = player("Bea");
        // Bea's room leaves 2 auto-match slots, and the invitation reports that as its slot count.
        Room room = invitedBy(bea, 2);
        act(ACTREADINV);
        assertEquals(Collections.singletonList(CNDREADINVITATIONS), events());
        assertEquals(1, exp(EXPGETINVQTY).getInt());
        assertEquals(pending(0).getInvitationId(), exp(EXPGETINVID, 0).getString());
        // The creation time is given as the decimal text of its timestamp.
        assertEquals(Long.toString(pending(0).getCreationTimestamp()), exp(EXPGETINVTIME, 0).getString());
        assertEquals(2, exp(EXPGETINVSLOT, 0).getInt());
        // The inviter is reported by her participant id in the room, her display name, the joined
        // status and a result of 0.
        assertEquals(room.getParticipantId(bea.getPlayer().getPlayerId()), exp(EXPGETINVPID, 0).getString());
        assertEquals("Bea", exp(EXPGETINVPNAME, 0).getString());
        assertEquals(Participant.STATUS_JOINED, exp(EXPGETINVPSTATUS, 0).getInt());
        assertEquals(0, exp(EXPGETINVPRESULT, 0).getInt());
        // Index 1 is past the only invitation, so it gives an empty id and a slot count of 0
        // rather than failing.
        assertEquals("", exp(EXPGETINVID, 1).getString());
        assertEquals(0, exp(EXPGETINVSLOT, 1).getInt());
    }

    @Test
    public void aWithdrawnInvitationIsNoLongerTheCurrentOne() {
        GoogleApiClient bea = player("Bea");
        Room room = invitedBy(bea, 0);
        // Bea leaving her own room withdraws the invitation; accepting with an empty id afterwards
        // fires nothing, not even an error, and starts no screen.
        Games.RealTimeMultiplayer.leave(bea, new Requests(), room.getRoomId());
        act(ACTACCEPTINV, "");
        assertTrue(events().isEmpty());
        assertNull(shadowOf(runtime).getNextStartedActivityForResult());
    }

    // 7. Accept, decline, dismiss
    @Test
    public void acceptDeclineAndDismissActOnTheirInvitation() {
        GoogleApiClient bea = player("Bea");
        invitedBy(bea, 0);
        invitedBy(bea, 0);
        Room last = invitedBy(bea, 0);
        // Accepting with "short" joins the last of the three invitations and leaves the other two
        // pending.
        act(ACTACCEPTINV, "short");
        started(RC_WAITING_ROOM);
        assertEquals(Participant.STATUS_JOINED, last.getParticipant(myId(last)).getStatus());

        // pending(0) is read again after the decline, so the dismiss falls on the other remaining
        // invitation; with the third accepted, none is left.
        act(ACTDECLINEINV, pending(0).getInvitationId());
        act(ACTDISMISSINV, pending(0).getInvitationId());
        act(ACTREADINV);
        assertEquals(0, exp(EXPGETINVQTY).getInt());
    }

    @Test
    public void invitationIdsOfAnotherLengthAreIgnored() {
        // Ids of 9 and of 64 characters still open the waiting room for the invitation just made,
        // as "short" does above.
        invitedBy(player("Bea"), 0);
        act(ACTACCEPTINV, "123456789");
        started(RC_WAITING_ROOM);
        invitedBy(player("Bea"), 0);
        act(ACTACCEPTINV, String.join("", Collections.nCopies(64, "a")));
        started(RC_WAITING_ROOM);

        // With both invitations accepted, ids of 10 and of 63 characters each raise error 1002
        // instead.
        act(ACTACCEPTINV, "1234567890");
        assertError(1002);
        act(ACTACCEPTINV, String.join("", Collections.nCopies(63, "a")));
        assertError(1002);
    }

    // 8. Waiting room
    @Test
    public void waitingRoomOkStartsTheMatchAndTellsTheInvited() {
        act(ACTMINOPP, 3);
        act(ACTMAXOPP, 3);
        Room room = autoMatch();
        connect(room);
        List<String> bobInbox = new ArrayList<>();
        List<String> cyInbox = new ArrayList<>();
        // Cy stays invited while Bob joins and connects; ACTSHOWROOMS then opens the waiting room
        // for the current room again.
        peer(room, player("Cy"), Participant.STATUS_INVITED, cyInbox);
        peer(room, player("Bob"), bobInbox);
        act(ACTSHOWROOMS);
        started(RC_WAITING_ROOM);

        // Sent before OK, "early" reaches no one: Bob's inbox ends up holding only "go".
        act(ACTUNRDATAALL, "early");
        ext.onActivityResult(RC_WAITING_ROOM, Activity.RESULT_OK, null);
        act(ACTUNRDATAALL, "go");
        assertEquals(Collections.singletonList("go"), bobInbox);
        // Cy, who is only invited, gets exactly one text on OK, because in the send-to-all test an
        // invited player receives nothing that is sent to all.
        assertEquals(1, cyInbox.size());
    }

    @Test
    public void waitingRoomLeftOrCancelledLeavesTheRoom() {
        // Both result codes leave the room and fire CNDPLAYERDISCONNECTED; each round makes a new
        // room because the previous one has been left.
        for (int result : new int[] {10005, Activity.RESULT_CANCELED}) {
            Room room = autoMatch();
            connect(room);
            events();
            ext.onActivityResult(RC_WAITING_ROOM, result, null);
            assertEquals(Collections.singletonList(CNDPLAYERDISCONNECTED), events());
            assertEquals(Participant.STATUS_LEFT, room.getParticipant(myId(room)).getStatus());
        }
    }

    // 9. Room progress
    @Test
    public void roomProgressFiresItsConditions() {
        // With both limits at 2, Ann connected alone fires CNDPLAYERCONNECTED, but the match is
        // not valid yet.
        act(ACTMINOPP, 2);
        act(ACTMAXOPP, 2);
        Room room = autoMatch();
        events();
        connect(room);
        assertEquals(Collections.singletonList(CNDPLAYERCONNECTED), events());
        assertFalse(ext.condition(CNDISVALID, null));

        // Bob joining and connecting makes the match valid and fires CNDMATCHSTARTED once; a
        // second connected report for Bob fires nothing.
        Participant bob = peer(room, player("Bob"), new ArrayList<>());
        assertTrue(ext.condition(CNDISVALID, null));
        assertEquals(Collections.singletonList(CNDMATCHSTARTED), events());
        RoomStatusUpdateListener status = room.getConfig().getRoomStatusUpdateListener();
        status.onPeersConnected(room, ids(bob));
        assertTrue(events().isEmpty());

        // Bob's flag is cleared before the callback so the extension sees him disconnected; his
        // disconnection and his leaving each fire CNDMATCHCHANGED, and the first already makes the
        // match invalid.
        bob.setConnectedToRoom(false);
        status.onPeersDisconnected(room, ids(bob));
        assertEquals(Collections.singletonList(CNDMATCHCHANGED), events());
        assertFalse(ext.condition(CNDISVALID, null));
        bob.setStatus(Participant.STATUS_LEFT);
        status.onPeerLeft(room, ids(bob));
        assertEquals(Collections.singletonList(CNDMATCHCHANGED), events());

        // A room connection that failed brings no room; the one held stays.
        room.getConfig().getRoomUpdateListener().onRoomConnected(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_FOUND, null);
        // Bob still reads at index 1 after the failed callback, which shows the room the extension
        // held was kept.
        act(ACTREADMATCH);
        assertEquals(bob.getParticipantId(), exp(EXPGETPLAYERID, 1).getString());
    }

    @Test
    public void serviceFailuresRaiseTheirErrorsUntilASuccess() {
        Room room = autoMatch();
        connect(room);
        events();
        // Losing the room connection raises 1001, an unknown invitation raises 1002, and a
        // reliable send to a participant id not in the room raises 1021; each assertError sees
        // only its own event.
        room.getConfig().getRoomStatusUpdateListener().onDisconnectedFromRoom(room);
        assertError(1001);
        act(ACTACCEPTINV, "invitation-unknown");
        assertError(1002);
        act(ACTRELDATAPLAYER, "p9", "lost");
        assertError(1021);

        // A successful connection clears the last error: its value reads 0 and its text is empty,
        // and no error event fires with CNDPLAYERCONNECTED.
        connect(room);
        assertEquals(Collections.singletonList(CNDPLAYERCONNECTED), events());
        assertEquals(0, exp(EXPERRORVALUE).getInt());
        assertEquals("", exp(EXPERRORSTRING).getString());
    }

    @Test
    public void cancelledScreensRaiseTheirErrors() {
        // A cancelled select-players screen raises 1004 and a cancelled inbox raises 1003, with no
        // room needed.
        ext.onActivityResult(RC_SELECT_PLAYERS, Activity.RESULT_CANCELED, null);
        assertError(1004);
        ext.onActivityResult(RC_INVITATION_INBOX, Activity.RESULT_CANCELED, null);
        assertError(1003);
    }

    @Test
    public void opponentLimitsGuardTheRequests() {
        // A minimum of 3 above a maximum of 2 makes auto-match raise 3000.
        act(ACTMINOPP, 3);
        act(ACTMAXOPP, 2);
        act(ACTAUTOMATCH, "", "");
        assertError(3000);
        // With the minimum lowered to 0, ACTINVITEUI with 1 raises 2002, and the invitation inbox
        // raises 2001.
        act(ACTMINOPP, 0);
        act(ACTINVITEUI, 1);
        assertError(2002);
        act(ACTSHOWINVUI);
        assertError(2001);
        // started takes the next screen in the order screens were started and checks that it is
        // the waiting room, so this also proves that the three refused requests started no screen.
        autoMatch();
    }

    // 10. Players of the match
    @Test
    public void readMatchGivesTheRoomsParticipants() {
        // With Ann, the joined and connected Bob and the invited Cy, the quantity counts the two
        // others, read from index 1 on, and index -1 gives empty text.
        Room room = autoMatch();
        connect(room);
        Participant bob = peer(room, player("Bob"), new ArrayList<>());
        peer(room, player("Cy"), Participant.STATUS_INVITED, new ArrayList<>());
        act(ACTREADMATCH);
        assertEquals(2, exp(EXPGETPLAYERQTY).getInt());
        assertEquals("Bob", exp(EXPGETPLAYERALIAS, 1).getString());
        assertEquals(bob.getParticipantId(), exp(EXPGETPLAYERID, 1).getString());
        // Bob has no icon here, so it reads as empty text; the connected value is 1 for Bob and 0
        // for Cy, who is not connected.
        assertEquals("", exp(EXPGETPLAYERICON, 1).getString());
        assertEquals(1, exp(EXPGETPLAYERDISC, 1).getInt());
        assertEquals(Participant.STATUS_JOINED, exp(EXPGETPLAYERSTATUS, 1).getInt());
        assertEquals("Cy", exp(EXPGETPLAYERALIAS, 2).getString());
        assertEquals(0, exp(EXPGETPLAYERDISC, 2).getInt());
        assertEquals("", exp(EXPGETPLAYERALIAS, -1).getString());
        assertEquals("Ann", exp(EXPLOCALPLAYERALIAS).getString());
        assertEquals(myId(room), exp(EXPLOCALPLAYERID).getString());
        // Peers on match counts Ann and Bob but not the invited Cy; with Ann alone it is 1, as the
        // lifecycle test shows.
        assertEquals(2, exp(EXPGETPEERSONMATCH).getInt());
    }

    // 11. Send to one player
    @Test
    public void sendToOnePlayerHandsItTheText() {
        Room room = autoMatch();
        connect(room);
        List<String> inbox = new ArrayList<>();
        Participant bob = peer(room, player("Bob"), inbox);
        events();
        // A reliable send fires CNDDATASENT and the unreliable one fires nothing; both texts reach
        // Bob in order, and the accented text arrives intact when decoded as UTF-8.
        act(ACTRELDATAPLAYER, bob.getParticipantId(), "h\u00e9llo");
        assertEquals(Collections.singletonList(CNDDATASENT), events());
        act(ACTUNRDATAPLAYER, bob.getParticipantId(), "x");
        assertTrue(events().isEmpty());
        assertEquals(Arrays.asList("h\u00e9llo", "x"), inbox);
    }

    // 12. Send to all
    @Test
    public void sendToAllReachesTheJoinedPeersOfAValidMatch() {
        act(ACTMINOPP, 2);
        act(ACTMAXOPP, 2);
        Room room = autoMatch();
        connect(room);
        // Sent before any peer is in the room, "too early" reaches nobody; the events() call below
        // drops whatever the setup fired.
        act(ACTRELDATAALL, "too early");
        List<String> bobInbox = new ArrayList<>();
        List<String> cyInbox = new ArrayList<>();
        // Cy stays invited, so neither send to all reaches her; Bob gets both, and only the
        // reliable send fires CNDDATASENT.
        peer(room, player("Cy"), Participant.STATUS_INVITED, cyInbox);
        peer(room, player("Bob"), bobInbox);
        events();
        act(ACTRELDATAALL, "all");
        act(ACTUNRDATAALL, "all again");
        assertEquals(Arrays.asList("all", "all again"), bobInbox);
        assertTrue(cyInbox.isEmpty());
        assertEquals(Collections.singletonList(CNDDATASENT), events());
    }

    // 13. Receive
    @Test
    public void receivedMessagesFireAndTheStartedMarkerMakesAnUnjoinedPlayerLeave() {
        Room room = autoMatch();
        connect(room);
        GoogleApiClient bob = player("Bob");
        Participant b = peer(room, bob, new ArrayList<>());
        events();
        // A reliable "hi" from Bob fires CNDDATARECEIVED; CNDISRELIABLE answers true once and
        // false when asked again, so it holds for one check after each message.
        send(bob, room, myId(room), "hi", true);
        assertEquals(Collections.singletonList(CNDDATARECEIVED), events());
        assertTrue(ext.condition(CNDISRELIABLE, null));
        assertFalse(ext.condition(CNDISRELIABLE, null));
        assertEquals("hi", exp(EXPRECDATA).getString());
        assertEquals(b.getParticipantId(), exp(EXPRECSENDER).getString());
        // An unreliable message makes CNDISRELIABLE false from the first check.
        send(bob, room, myId(room), "yo", false);
        assertEquals(Collections.singletonList(CNDDATARECEIVED), events());
        assertFalse(ext.condition(CNDISRELIABLE, null));

        // While Ann is joined, the started marker changes nothing and is received as plain data.
        String started = "started: MatchFusion-qWEr6811";
        send(bob, room, myId(room), started, false);
        assertEquals(Collections.singletonList(CNDDATARECEIVED), events());
        // Once Ann is only invited, the same marker makes her leave: CNDPLAYERDISCONNECTED fires
        // before CNDDATARECEIVED and her status becomes LEFT.
        room.getParticipant(myId(room)).setStatus(Participant.STATUS_INVITED);
        send(bob, room, myId(room), started, false);
        assertEquals(Arrays.asList(CNDPLAYERDISCONNECTED, CNDDATARECEIVED), events());
        assertEquals(Participant.STATUS_LEFT, room.getParticipant(myId(room)).getStatus());
    }

    // 14. Leave and lifecycle
    @Test
    public void leavingAndTheLifecycleLeaveTheRoom() {
        // Each way out is tried on a new connected room: the leave action, onStop, onBackPressed
        // and onDestroy.
        Room room = autoMatch();
        connect(room);
        events();
        act(ACTLEAVEROOMS);
        assertEquals(Collections.singletonList(CNDPLAYERDISCONNECTED), events());
        assertEquals(Participant.STATUS_LEFT, room.getParticipant(myId(room)).getStatus());

        connect(autoMatch());
        events();
        ext.onStop();
        assertEquals(Collections.singletonList(CNDPLAYERDISCONNECTED), events());
        // Leaving on stop also clears the keep-screen-on flag that auto-match set.
        assertFalse(screenKeptOn());

        connect(autoMatch());
        events();
        // onBackPressed returns true here and fires the same disconnect event as the leave action.
        assertTrue(ext.onBackPressed());
        assertEquals(Collections.singletonList(CNDPLAYERDISCONNECTED), events());
        assertFalse(screenKeptOn());

        connect(autoMatch());
        // The peer count is 1 with Ann connected alone; onDestroy brings it to 0.
        assertEquals(1, exp(EXPGETPEERSONMATCH).getInt());
        ext.onDestroy();
        assertEquals(0, exp(EXPGETPEERSONMATCH).getInt());
    }
}
