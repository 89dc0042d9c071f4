package server;

import static org.junit.Assert.assertEquals;

import communication.Message;
import communication.Protocol;

import java.awt.Color;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A player of the tests: speaks the protocol with the real server over a
 * socket and keeps the board that the server sends.
 */
public class TestPlayer {

    /**
     * The board as last sent by the server. updated holds only the countries of the latest
     * UPDATE_COUNTRIES, in message order.
     */
    final Socket socket;
    final TreeMap<String, String> owners = new TreeMap<String, String>();
    final TreeMap<String, Integer> troops = new TreeMap<String, Integer>();
    final TreeMap<String, Color> colors = new TreeMap<String, Color>();
    List<String> updated = new ArrayList<String>();
    String turn;

    /**
     * Connects to the server and answers its name query with the name.
     */
    TestPlayer(int port, String name) throws Exception {
        Socket s = null;
        // Tries up to 101 times, 50 ms apart, then rethrows the last ConnectException.
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("localhost", port);
            } catch (java.net.ConnectException ex) {
                if (i == 100) {
                    throw ex;
                }
                Thread.sleep(50); // the server is still starting
            }
        }
        socket = s;
        // A 10 s read timeout makes a missing message fail the test instead of hanging it.
        socket.setSoTimeout(10000);
        // The name query has to be read before the name is sent back.
        expect(Protocol.INIT_GET_PLAYER_NAME);
        Message m = new Message();
        m.addByte(Protocol.INIT_ANS_PLAYER_NAME);
        m.addStringParam(name);
        m.addByte(Protocol.MSG_END);
        socket.getOutputStream().write(m.getBytes());
    }

    /**
     * Plays over a socket that is already seated at a game.
     */
    TestPlayer(Socket socket) throws Exception {
        this.socket = socket;
        socket.setSoTimeout(10000);
    }

    /**
     * Starts a LoginServer for a table of the given size on a free port.
     *
     * @return the port
     */
    public static int startServer(int nbrOfPlayers) throws Exception {
        // Port 0 picks a free port; closing it lets the server bind the same number.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        final LoginServer server = new LoginServer(port, nbrOfPlayers);
        Thread t = new Thread() {
            public void run() {
                server.run();
            }
        };
        // A daemon thread, so the never-ending server does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return port;
    }

    /**
     * Starts a server and joins players P0, P1... until the game has started
     * and each player holds the whole board.
     */
    static TestPlayer[] startGame(int nbrOfPlayers) throws Exception {
        int port = startServer(nbrOfPlayers);
        TestPlayer[] players = new TestPlayer[nbrOfPlayers];
        for (int i = 0; i < nbrOfPlayers; i++) {
            players[i] = new TestPlayer(port, "P" + i);
            players[i].expect(Protocol.INIT_PLAYER_CONNECTED);
        }
        for (TestPlayer p : players) {
            // Skips every message until GAME_STARTING, however many waiting messages the server
            // sends.
            while (p.next() != Protocol.GAME_STARTING) {
                // INIT_WAITING_FOR_MORE_PLAYERS
            }
            p.expect(Protocol.UPDATE_PLAYER_INFORMATION);
            p.expect(Protocol.UPDATE_COUNTRIES);
        }
        return players;
    }

    /**
     * Reads the next message, keeps what it tells, and returns its code.
     */
    byte next() throws Exception {
        // Each call reads exactly one message from the stream.
        Message.MessageIterator it = new Message(socket.getInputStream()).iterator();
        byte code = it.next();
        if (code == Protocol.UPDATE_COUNTRIES) {
            // Replaced, not appended, so updated reflects only this message.
            updated = new ArrayList<String>();
            int n = it.nextInt();
            for (int i = 0; i < n; i++) {
                String country = it.nextCountry();
                owners.put(country, it.nextPlayer());
                troops.put(country, it.nextInt());
                updated.add(country);
            }
        } else if (code == Protocol.UPDATE_PLAYER_INFORMATION) {
            int n = it.nextInt();
            for (int i = 0; i < n; i++) {
                colors.put(it.nextPlayer(), it.nextColor());
            }
        } else if (code == Protocol.INIT_WAIT_FOR_PLAYER) {
            turn = it.nextPlayer();
        }
        // Consumes the closing MSG_END, so the stream is left at the start of the next message.
        it.next(Protocol.MSG_END);
        return code;
    }

    void expect(byte code) throws Exception {
        assertEquals(code, next());
    }

    /**
     * Sends a command; Strings are sent as countries, Integers as ints.
     */
    void send(byte code, Object... params) throws Exception {
        Message m = new Message();
        m.addByte(code);
        for (Object p : params) {
            // Any parameter that is not an Integer is cast to String, so other types throw
            // ClassCastException.
            if (p instanceof Integer) {
                m.addIntParam((Integer) p);
            } else {
                m.addCountry((String) p);
            }
        }
        m.addByte(Protocol.MSG_END);
        socket.getOutputStream().write(m.getBytes());
    }
}
