/*
 * Runs a real LoginServer for a two-player table and checks seating, refusal of a taken name, the
 * start of the game and the usage message.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import communication.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * J1: the login server seats the players and starts their game.
 */
public class LoginServerTest {

    @Test
    public void seatsUniqueNamesAndStartsTheGameWhenTheTableIsFull() throws Exception {
        int port = TestPlayer.startServer(2);
        TestPlayer alice = new TestPlayer(port, "Alice");
        alice.expect(Protocol.INIT_PLAYER_CONNECTED);
        alice.expect(Protocol.INIT_WAITING_FOR_MORE_PLAYERS);

        // ALICE is refused while Alice sits, so names are compared ignoring case. Alice is still
        // sent another waiting message after the refusal.
        TestPlayer taken = new TestPlayer(port, "ALICE");
        taken.expect(Protocol.INIT_PLAYER_NAME_NOT_AVAILABLE);
        alice.expect(Protocol.INIT_WAITING_FOR_MORE_PLAYERS);

        TestPlayer bob = new TestPlayer(port, "Bob");
        bob.expect(Protocol.INIT_PLAYER_CONNECTED);
        for (TestPlayer p : new TestPlayer[] {alice, bob}) {
            p.expect(Protocol.INIT_WAITING_FOR_MORE_PLAYERS);
            p.expect(Protocol.GAME_STARTING);
            p.expect(Protocol.UPDATE_PLAYER_INFORMATION);
            assertEquals("[Alice, Bob]", p.colors.keySet().toString());
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals(30, p.owners.size());
        }

        // The server waits for the next table
        new TestPlayer(port, "Alice").expect(Protocol.INIT_PLAYER_CONNECTED);
    }

    @Test
    public void printsTheUsageForANonNumber() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.err is swapped to capture the usage text and restored in finally, so later tests
        // print to the real stream.
        System.setErr(new PrintStream(out));
        try {
            LoginServer.main(new String[] {"two"});
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString().startsWith("usage: java -jar iRiskServer.jar"));
    }
}
