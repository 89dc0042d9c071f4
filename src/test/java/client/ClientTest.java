/*
 * Checks what Client learns from a real LoginServer that TestPlayer.startServer runs for a
 * two-player table on a free port. join starts each client's initialize on a thread of its own, so
 * the next client can connect while earlier ones are still initializing.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.TreeMap;

import org.junit.Test;

import server.TestPlayer;
import shared.Country;
import shared.Player;

/**
 * J2: clients join the real server and learn the players and the board.
 */
public class ClientTest {

    /**
     * Connects the clients, Alice and Bob, to their server and initializes
     * both, as Client.main does.
     */
    public static void join(Client... clients) throws Exception {
        Thread[] started = new Thread[clients.length];
        for (int i = 0; i < clients.length; i++) {
            // The first client is named Alice and every later one Bob. connect is retried every 50
            // ms while the server thread starts, failing the test after 100 failed tries, about 5
            // s.
            for (int tries = 0; !clients[i].connect(i == 0 ? "Alice" : "Bob"); tries++) {
                assertTrue("server not listening", tries < 100);
                Thread.sleep(50);
            }
            final Client c = clients[i];
            started[i] = new Thread() {
                public void run() {
                    c.initialize();
                }
            };
            started[i].start();
        }
        // A thread still running after its 10 s wait does not fail join; the caller's
        // isInitialized check catches that.
        for (Thread t : started) {
            t.join(10000);
        }
    }

    @Test
    public void clientsLearnThePlayersAndTheBoard() throws Exception {
        int port = TestPlayer.startServer(2);
        Client[] clients = {new Client("localhost", port), new Client("localhost", port)};
        join(clients);
        TreeMap<String, Player> seen = new TreeMap<String, Player>();
        for (Client c : clients) {
            assertTrue(c.isInitialized());
            TreeMap<String, Player> players = new TreeMap<String, Player>();
            for (Player p : c.getPlayers()) {
                players.put(p.getName(), p);
            }
            // The TreeMap sorts the names, so the check holds whatever order the client lists its
            // players in; the system player counts as a third.
            assertEquals("[Alice, Bob, system]", players.keySet().toString());
            assertNotEquals(players.get("Alice").getColor(), players.get("Bob").getColor());
            assertEquals(30, c.getCountries().size());
            for (Country country : c.getCountries().values()) {
                // Player does not override equals, so each owner must be the very instance the
                // client lists among its players, not just one with the same name.
                assertTrue(players.containsValue(country.getOwner()));
                assertTrue(country.getTroops() > 0);
            }
            seen.put(c.getPlayer().getName(), c.getPlayer());
        }
        // Each client got its own color, as the other one sees it
        for (Player p : clients[1].getPlayers()) {
            if (p.getName().equals("Alice")) {
                assertEquals(seen.get("Alice").getColor(), p.getColor());
            }
        }
    }

    @Test
    public void connectFailsWithoutAServer() throws Exception {
        // Binding port 0 yields a free port, which is closed again so nothing listens there and
        // connect must return false.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        assertFalse(new Client("localhost", port).connect("Alice"));
    }
}
