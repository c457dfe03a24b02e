/*
 * Walks through one auto-matched match and prints the events fired after each step, then the
 * expression values, without asserting them; it fails only when a helper's own check fails, such
 * as started checking the request code. The steps run in a game's order: sign in, set the limits,
 * auto-match, connect, let two peers join, close the waiting room with OK, read the players, send
 * to all, receive a message, and leave.
 */
package Extensions;

import static Extensions.CRunGPGPlayers.*;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the runtime creates the extension with a signed-in player, and one auto-matched
 * match is played as a game's events would play it. Run it with: mvn -q test -Dtest=StartExample
 */
public class StartExample extends Host {
    private void show(String step) {
        // events() ends the frame and empties the list, so each printed line shows only what that
        // step fired.
        System.out.println("== " + step + "; events fired: " + events());
    }

    private void read(String name, int num, int... params) {
        // getString also gives int values as text, so one helper prints both kinds.
        System.out.println("   " + name + " = " + exp(num, params).getString());
    }

    @Test
    public void playOneMatch() {
        start(player("Ann"), null);
        show("created, signed in as " + client.getPlayer().getPlayerId());

        act(ACTMINOPP, 2);
        act(ACTMAXOPP, 2);
        Room room = autoMatch();
        RoomConfig request = room.getConfig();
        show("auto-match asked for " + request.getAutoMatchCriteria() + ", variant " + request.getVariant()
                + "; waiting room shows " + room.getRoomId());

        connect(room);
        show("connected to the room");
        List<String> bobInbox = new ArrayList<>();
        List<String> cyInbox = new ArrayList<>();
        GoogleApiClient bob = player("Bob");
        peer(room, bob, bobInbox);
        show("Bob joined and connected");
        peer(room, player("Cy"), cyInbox);
        show("Cy joined and connected; match valid: " + ext.condition(CNDISVALID, null));

        ext.onActivityResult(RC_WAITING_ROOM, Activity.RESULT_OK, null);
        show("waiting room closed with OK");

        act(ACTREADMATCH);
        show("read the match players");
        read("E4 players", EXPGETPLAYERQTY);
        // Indices 0 to 2 are read; in the read-match test the peers sit at 1 and 2, and an index
        // with no player gives empty text.
        for (int i = 0; i < 3; i++) {
            read("E5 alias " + i, EXPGETPLAYERALIAS, i);
            read("E6 id " + i, EXPGETPLAYERID, i);
            read("E8 connected " + i, EXPGETPLAYERDISC, i);
            read("E21 status " + i, EXPGETPLAYERSTATUS, i);
        }
        read("E2 local alias", EXPLOCALPLAYERALIAS);
        read("E3 local id", EXPLOCALPLAYERID);
        read("E22 peers on match", EXPGETPEERSONMATCH);

        act(ACTRELDATAALL, "hello all");
        show("sent 'hello all' reliably; Bob got " + bobInbox + ", Cy got " + cyInbox);

        send(bob, room, myId(room), "hi Ann", true);
        // CNDISRELIABLE answers true only once after a reliable message, so it is asked exactly
        // once here; a second check would give false.
        System.out.println("   C11 reliable = " + ext.condition(CNDISRELIABLE, null));
        show("Bob sent a message");
        read("E9 data", EXPRECDATA);
        read("E10 sender", EXPRECSENDER);

        act(ACTLEAVEROOMS);
        // The leave is checked through Ann's status in the room, and LEFT prints as out.
        show("left the room; Ann is now " + (room.getParticipant(myId(room)).getStatus() == Participant.STATUS_LEFT ? "out" : "in"));
    }
}
