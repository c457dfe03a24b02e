/*
 * Plays the engine runtime around the extension: start builds the Activity, a new CRun, the
 * extension and its host object, then creates the extension, and every other helper uses what
 * start set, so start comes first. act and exp pass parameters as the runtime's evaluated actions
 * and expressions would, and events() ends the frame so that pushed events run before the list of
 * fired events is taken and emptied. The room helpers play the service and the other players: they
 * add participants, change their connected flags, call the room's listeners and send messages, and
 * the extension learns of all this only through those callbacks.
 */
package Extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Runtime.MMFRuntime;
import Services.CBinaryFile;

import android.content.Intent;
import android.os.Bundle;

import com.clickteam.special.CTGoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine runtime's part: it starts the extension and calls it as a game's events would. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Static, so ids stay distinct across every test in the run; several players can share a
     * display name such as Bob, but each gets its own player-N id.
     */
    private static int lastPlayer;

    protected MMFRuntime runtime;
    protected CRun rh;
    protected CRunGPGPlayers ext;
    protected CExtension ho;
    protected GoogleApiClient client;

    /** A player of its own, signed in and connected. */
    protected static GoogleApiClient player(String name) {
        // The counter goes up before it is used, so the first player made is player-1; connect is
        // called here, so every player these helpers make is already connected.
        GoogleApiClient player = new GoogleApiClient("player-" + (++lastPlayer), name);
        player.connect();
        return player;
    }

    /** The runtime creates the extension; the app signed in with that client and hint. */
    protected void start(GoogleApiClient signedIn, Bundle hint) {
        // JUnit makes a new test object for each test method, so each test gets one Activity; a
        // second start in the same test reuses it and keeps in its queue any screens it had
        // started.
        if (runtime == null)
            runtime = Robolectric.buildActivity(MMFRuntime.class).setup().get();
        client = signedIn;
        // Set before createRunObject, since the hint test expects creation itself to join the
        // hinted invitation.
        CTGoogleApiClient.set(signedIn, hint);
        rh = new CRun();
        ext = new CRunGPGPlayers();
        // The CExtension constructor links ho and rh into the extension, which has to happen
        // before createRunObject and any action.
        ho = new CExtension(ext, rh);
        ext.createRunObject(new CBinaryFile(), new CCreateObjectInfo(), 0);
    }

    protected void act(int num, Object... params) {
        ext.action(num, new CActExtension(params));
    }

    /**
     * Each int becomes a CValue queued in order, and the extension takes them one by one through
     * getExpParam; the queue is emptied first, so parameters left over from an earlier call are
     * never read.
     */
    protected CValue exp(int num, int... params) {
        return ho.expression(num, params);
    }

    /** The events fired since the last call, the frame's pushed ones included. */
    protected List<Integer> events() {
        // endFrame first runs the events pushed during the frame, so they appear in the list;
        // copying and then clearing makes each call return only what fired since the previous one.
        rh.endFrame();
        List<Integer> fired = new ArrayList<>(ho.fired);
        ho.fired.clear();
        return fired;
    }

    /** The screen that the extension started last, checked for its request code. */
    protected Intent started(int requestCode) {
        // Robolectric hands back started screens one at a time, in the order they were started, so
        // each call uses one up; when none is left, next is null and the test fails on
        // next.requestCode.
        ShadowActivity.IntentForResult next = shadowOf(runtime).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** Auto-match (A3), and the room that the waiting room shows. */
    protected Room autoMatch() {
        act(CRunGPGPlayers.ACTAUTOMATCH, "", "");
        // The waiting-room intent carries the room under the extra "room", which gives tests the
        // room whose participants they change.
        return started(CRunGPGPlayers.RC_WAITING_ROOM).getParcelableExtra("room");
    }

    protected String myId(Room room) {
        return room.getParticipantId(client.getPlayer().getPlayerId());
    }

    /** The service tells this device that it is connected to the room. */
    protected void connect(Room room) {
        // The flag is set before the callback so that the extension, when it reads the room, sees
        // Ann connected.
        room.getParticipant(myId(room)).setConnectedToRoom(true);
        room.getConfig().getRoomStatusUpdateListener().onConnectedToRoom(room);
    }

    /** Another player is in the room with that status; the texts sent to it go to inbox. */
    protected Participant peer(Room room, GoogleApiClient peer, int status, List<String> inbox) {
        // The callback gets each message sent to this participant and stores its text decoded as
        // UTF-8, which the accented text in the send-to-one test needs.
        return room.addParticipant(peer.getPlayer().getPlayerId(), peer.getPlayer().getDisplayName(), status,
                m -> inbox.add(new String(m.getMessageData(), StandardCharsets.UTF_8)));
    }

    /** Another player joins and connects; the texts sent to it go to inbox. */
    protected Participant peer(Room room, GoogleApiClient peer, List<String> inbox) {
        // The flags are set first so that the extension sees the peer as joined and connected when
        // each of the two callbacks reads the room.
        Participant p = peer(room, peer, Participant.STATUS_JOINED, inbox);
        p.setConnectedToRoom(true);
        List<String> ids = Arrays.asList(p.getParticipantId());
        room.getConfig().getRoomStatusUpdateListener().onPeerJoined(room, ids);
        room.getConfig().getRoomStatusUpdateListener().onPeersConnected(room, ids);
        return p;
    }

    /** A player in the room sends a text to one participant. */
    protected static void send(GoogleApiClient from, Room room, String to, String text, boolean reliable) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (reliable)
            Games.RealTimeMultiplayer.sendReliableMessage(from, null, data, room.getRoomId(), to);
        else
            Games.RealTimeMultiplayer.sendUnreliableMessage(from, data, room.getRoomId(), to);
    }

    /** Another player creates a room that invites this one. */
    protected Room invitedBy(GoogleApiClient inviter, int autoMatchSlots) {
        // Requests keeps the room given to onRoomCreated and ignores the other answers.
        Requests requests = new Requests();
        RoomConfig.Builder builder = RoomConfig.builder(requests)
                .addPlayersToInvite(new ArrayList<>(Arrays.asList(client.getPlayer().getPlayerId())));
        // With 0 slots the room invites Ann only; otherwise it asks for 1 up to autoMatchSlots
        // auto-matched players, with exclusive mask 0.
        if (autoMatchSlots > 0)
            builder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, autoMatchSlots, 0));
        Games.RealTimeMultiplayer.create(inviter, builder.build());
        // requests.room is read right after create, so this depends on onRoomCreated being called
        // during create; otherwise it is null.
        return requests.room;
    }

    /** The answers to another player's room requests. */
    protected static class Requests implements RoomUpdateListener {
        /**
         * Set by onRoomCreated and null until then.
         */
        Room room;

        @Override
        public void onRoomCreated(int statusCode, Room room) {
            this.room = room;
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
        }
    }
}
