/*
 * Plays rounds against a real server through two TestPlayer views, P0 and P1, each keeping the
 * owners, troops and turn that the server sends it. Neighbour lists come from a World the test
 * builds itself. A refused command is shown by sending it and then expecting the next message to
 * answer a valid command or start the next round; any message sent for the refused one would fail
 * that expect. aWinEndsTheGame builds its GameServer by hand and changes its private world by
 * reflection before starting it.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import communication.Protocol;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import shared.ConnectedPlayer;
import shared.Country;
import shared.Player;

/**
 * J4-J7: the rounds of a game, played against the real server.
 */
public class GameServerTest {

    private final World world = new World(); // for the neighbours

    /**
     * Looks only at a's list; bordersGoBothWays checks that the lists agree.
     */
    private boolean neighbors(String a, String b) {
        return world.getCountry(a).getNeighbors().contains(b);
    }

    /** Every player is told whose round it is, and gets its reinforcement. */
    private void startRound(TestPlayer[] players, String current) throws Exception {
        for (TestPlayer p : players) {
            p.expect(Protocol.INIT_WAIT_FOR_PLAYER);
            assertEquals(current, p.turn);
            p.expect(Protocol.UPDATE_COUNTRIES);
        }
    }

    /** The troops that each of the player's countries holds after its reinforcement. */
    private TreeMap<String, Integer> reinforced(TestPlayer view, String player) {
        TreeMap<String, Integer> result = new TreeMap<String, Integer>();
        for (String c : view.owners.keySet()) {
            if (view.owners.get(c).equals(player)) {
                int n = world.getCountry(c).getNeighbors().size();
                boolean secured = true;
                for (String s : world.getCountry(c).getNeighbors()) {
                    secured &= view.owners.get(s).equals(player);
                }
                result.put(c, view.troops.get(c) + (secured ? 2 * n : n));
            }
        }
        return result;
    }

    /** An own country of the current player, other than those given, with troops and an enemy neighbour. */
    private String[] attackable(TestPlayer view, String... used) {
        for (String a : view.owners.keySet()) {
            if (view.owners.get(a).equals(view.turn) && view.troops.get(a) > 1
                    && !Arrays.asList(used).contains(a)) {
                for (String e : world.getCountry(a).getNeighbors()) {
                    if (!view.owners.get(e).equals(view.turn)) {
                        return new String[] {a, e};
                    }
                }
            }
        }
        throw new AssertionError("no attack left on this board");
    }

    @Test
    public void roundsPassOnRoundDoneAndReinforcePerNeighbour() throws Exception {
        TestPlayer[] players;
        boolean doubled;
        // Starts new games until P0 has a country whose expected gain is twice its neighbour
        // count, so the doubled case is tested; each try starts another server on another port.
        do { // a board where P0 holds a country with all its neighbours
            players = TestPlayer.startGame(2);
            TreeMap<String, Integer> troops = reinforced(players[0], "P0");
            doubled = false;
            for (String c : troops.keySet()) {
                doubled |= troops.get(c) - players[0].troops.get(c)
                        == 2 * world.getCountry(c).getNeighbors().size();
            }
        } while (!doubled);

        for (int round = 0; round < 3; round++) {
            String current = "P" + (round % 2);
            // Computed before startRound reads the update, from the troops the view held before
            // the reinforcement.
            TreeMap<String, Integer> expected = reinforced(players[0], current);
            startRound(players, current);
            for (TestPlayer p : players) {
                // The update must list exactly the current player's countries; the TreeSet ignores
                // the order they came in.
                assertEquals(expected.keySet(), new TreeSet<String>(p.updated));
                for (String c : expected.keySet()) {
                    assertEquals(c, expected.get(c), p.troops.get(c));
                }
            }
            players[round % 2].send(Protocol.COM_ROUND_DONE);
        }
    }

    @Test
    public void movesFollowTheRules() throws Exception {
        TestPlayer[] players = TestPlayer.startGame(2);
        startRound(players, "P0");
        TestPlayer p0 = players[0];
        // An own country A with an own neighbour B both ways, an enemy
        // neighbour E, and an own country C that is no neighbour
        String a = null, b = null, e = null, c = null;
        for (String x : p0.owners.keySet()) {
            String own = null, enemy = null, far = null;
            for (String y : p0.owners.keySet()) {
                boolean mine = p0.owners.get(y).equals("P0");
                if (mine && neighbors(x, y) && neighbors(y, x)) {
                    own = y;
                } else if (!mine && neighbors(x, y)) {
                    enemy = y;
                } else if (mine && !neighbors(x, y) && !x.equals(y)) {
                    far = y;
                }
            }
            if (p0.owners.get(x).equals("P0") && own != null && enemy != null && far != null) {
                a = x; b = own; e = enemy; c = far;
            }
        }
        int troopsA = p0.troops.get(a);
        int troopsB = p0.troops.get(b);

        // Moves half, rounded down: with 7 troops in A, 3 go to B and 4 stay.
        p0.send(Protocol.COM_MOVE_TROOPS, a, troopsA / 2, b);
        for (TestPlayer p : players) {
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals(troopsA - troopsA / 2, (int) p.troops.get(a));
            assertEquals(troopsB + troopsA / 2, (int) p.troops.get(b));
        }

        // Refused: to an own country that is no neighbour, to an enemy,
        // a negative number of troops
        p0.send(Protocol.COM_MOVE_TROOPS, a, 1, c);
        // Neither this nor the moves around it sends a message, so the next message read is the
        // attack's update.
        p0.send(Protocol.COM_MOVE_TROOPS, a, -troopsB, b);
        p0.send(Protocol.COM_MOVE_TROOPS, a, 1, e);
        // An attack leaves A one troop, which must stay as its garrison
        p0.send(Protocol.COM_ATTACK_COUNTRY, a, e);
        for (TestPlayer p : players) {
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals(Arrays.asList(a, e), p.updated);
            assertEquals(1, (int) p.troops.get(a));
        }
        // Refused without a message, since A holds only its one troop after the attack.
        p0.send(Protocol.COM_MOVE_TROOPS, a, 1, b);

        // The second move is allowed, of all but one troop when more are
        // asked (128 is also the byte that ends a message); a third is not
        p0.send(Protocol.COM_MOVE_TROOPS, b, 128, a);
        // B sends all but one troop. If A started with 7 and B with 4, B holds 7 and gives 6, so A
        // holds 7, which is troopsB + troopsA / 2.
        for (TestPlayer p : players) {
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals(troopsB + troopsA / 2, (int) p.troops.get(a));
            assertEquals(1, (int) p.troops.get(b));
        }
        // A third move is refused, so the next message must be the turn change, not an update.
        p0.send(Protocol.COM_MOVE_TROOPS, a, 1, b);
        p0.send(Protocol.COM_ROUND_DONE);
        for (TestPlayer p : players) {
            p.expect(Protocol.INIT_WAIT_FOR_PLAYER);
            assertEquals(1, (int) p.troops.get(b));
        }
    }

    @Test
    public void bordersGoBothWays() {
        for (Country c : world.getCountries()) {
            for (String n : c.getNeighbors()) {
                assertTrue(c + " - " + n, world.getCountry(n).hasNeighbor(c));
            }
        }
    }

    @Test
    public void attacksFollowTheRules() throws Exception {
        TestPlayer[] players = TestPlayer.startGame(2);
        startRound(players, "P0");
        TestPlayer p0 = players[0];
        String[] first = attackable(p0);
        String a = first[0], e = first[1];
        int troopsA = p0.troops.get(a);
        int troopsE = p0.troops.get(e);
        String far = null;
        for (String x : p0.owners.keySet()) {
            if (p0.owners.get(x).equals("P1") && !neighbors(a, x)) {
                far = x;
            }
        }

        // Refused: an enemy that is no neighbour
        p0.send(Protocol.COM_ATTACK_COUNTRY, a, far);
        // The attack on far sends nothing, so the next message is this attack's update.
        p0.send(Protocol.COM_ATTACK_COUNTRY, a, e);
        for (TestPlayer p : players) {
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals(Arrays.asList(a, e), p.updated);
            // The attacker's country keeps one troop whatever the outcome. A captured E holds
            // between 1 and troopsA - 1 troops, and an uncaptured one between 1 and troopsE.
            assertEquals(1, (int) p.troops.get(a));
            int survivors = p.troops.get(e);
            if (p.owners.get(e).equals("P0")) {
                assertTrue(survivors >= 1 && survivors < troopsA);
            } else {
                assertTrue(survivors >= 1 && survivors <= troopsE);
            }
        }

        // Refused: from a country with one troop
        p0.send(Protocol.COM_ATTACK_COUNTRY, a, e);
        // The second attack comes from a country other than A and is accepted; the repeated attack
        // from A sent nothing.
        String[] second = attackable(p0, a);
        p0.send(Protocol.COM_ATTACK_COUNTRY, second[0], second[1]);
        for (TestPlayer p : players) {
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals(Arrays.asList(second[0], second[1]), p.updated);
        }
        // Refused: a third attack
        String[] third = attackable(p0, a, second[0]);
        // Refused as a third attack, so the next message read must be the turn change.
        p0.send(Protocol.COM_ATTACK_COUNTRY, third[0], third[1]);
        p0.send(Protocol.COM_ROUND_DONE);
        for (TestPlayer p : players) {
            p.expect(Protocol.INIT_WAIT_FOR_PLAYER);
        }
    }

    @Test
    public void diceMeetHighestFirst() {
        // DiceCompare reverses the natural order, so the queue polls the highest die first: 4, 17,
        // 9 come out as 17, 9, 4.
        PriorityQueue<Integer> dice = new PriorityQueue<Integer>(3, new DiceCompare());
        dice.addAll(Arrays.asList(4, 17, 9));
        assertEquals(Arrays.asList(17, 9, 4), Arrays.asList(dice.poll(), dice.poll(), dice.poll()));
    }

    @Test
    public void aWinEndsTheGame() throws Exception {
        ServerSocket ss = new ServerSocket(0);
        ConnectedPlayer[] seats = new ConnectedPlayer[2];
        TestPlayer[] players = new TestPlayer[2];
        for (int i = 0; i < 2; i++) {
            // The client socket connects into the listen backlog before accept runs, so both ends
            // pair up on one thread.
            players[i] = new TestPlayer(new Socket("localhost", ss.getLocalPort()));
            seats[i] = new ConnectedPlayer("P" + i, ss.accept());
        }
        ss.close();
        GameServer game = new GameServer(seats);
        // P0 holds every country but Denmark, which P1 holds with one troop
        Field field = GameServer.class.getDeclaredField("world");
        field.setAccessible(true);
        World board = (World) field.get(game);
        for (Country c : board.getCountries()) {
            c.setOwner(seats[0]);
        }
        board.getCountry("Denmark").setOwner(seats[1]);
        board.getCountry("Denmark").setTroops(1);
        board.getCountry("Germany").setTroops(50);
        game.start();
        for (TestPlayer p : players) {
            p.expect(Protocol.GAME_STARTING);
            p.expect(Protocol.UPDATE_PLAYER_INFORMATION);
            p.expect(Protocol.UPDATE_COUNTRIES);
        }
        startRound(players, "P0");

        // The test requires Denmark's capture, then GAME_FINISHED, and the server thread ending
        // within 5 s.
        players[0].send(Protocol.COM_ATTACK_COUNTRY, "Germany", "Denmark");
        for (TestPlayer p : players) {
            p.expect(Protocol.UPDATE_COUNTRIES);
            assertEquals("P0", p.owners.get("Denmark"));
            p.expect(Protocol.GAME_FINISHED);
        }
        game.join(5000);
        assertFalse(game.isAlive());
    }

    @Test
    public void aLostPlayerIsMadeNeutralAndTheLastOneIsTold() throws Exception {
        TestPlayer[] players = TestPlayer.startGame(2);
        startRound(players, "P0");
        TreeMap<String, String> before = new TreeMap<String, String>(players[1].owners);
        // Closing P0's socket drops it. P1 then gets an update in which every former P0 country
        // belongs to the system player, followed by the end of the game.
        players[0].socket.close();

        players[1].expect(Protocol.UPDATE_COUNTRIES);
        for (String c : before.keySet()) {
            String owner = before.get(c).equals("P0") ? Player.getSystem().getName() : "P1";
            assertEquals(c, owner, players[1].owners.get(c));
        }
        players[1].expect(Protocol.GAME_FINISHED);
    }
}
