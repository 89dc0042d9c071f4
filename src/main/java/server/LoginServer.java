/*
 * Accepts client connections, collects a fixed number of uniquely named players and starts a game
 * for them, then repeats with a new group. Each connection goes through a short handshake: the
 * server asks for a name, reads one reply message, and answers whether the name was accepted. Once
 * the group is full it is handed to a GameServer thread, while this thread goes back to accepting
 * connections for the next game.
 */
package server;

import communication.Message;
import communication.Protocol;
import communication.ProtocolViolationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import shared.ConnectedPlayer;

public class LoginServer {
    private static int DEFAULT_PORT = 1337;
    private static int DEFAULT_NUMBER_OF_PLAYERS = 2;
    /**
     * Arguments are an optional player count, clamped to 2 through 7, and an optional port; a
     * non-numeric argument prints the usage line instead.
     */
    public static void main(String[] args) {
        try {
            int nbrOfPlayers;
            if (args.length > 0) {
                nbrOfPlayers = Integer.parseInt(args[0]);
                // Seven matches the number of colors GameServer can assign.
                if (nbrOfPlayers > 7) {
                    System.err.println("Too many players, has been reset to 7");
                    nbrOfPlayers = 7;
                } else if (nbrOfPlayers < 2) {
                    System.err.println("Too few players, has been reset to 2");
                    nbrOfPlayers = 2;
                }
            } else {
                nbrOfPlayers = DEFAULT_NUMBER_OF_PLAYERS;
            }

            int port;
            if (args.length > 1) {
                port = Integer.parseInt(args[1]);
            } else {
                port = DEFAULT_PORT;
            }

            LoginServer server = new LoginServer(port, nbrOfPlayers);
            server.run();

        } catch (NumberFormatException e) {
            System.err.println("usage: java -jar iRiskServer.jar " +
                    "[nbrOfPlayers [port]]");
        }
    }

    private int port;
    private int nbrOfPlayers;

    public LoginServer(int nbrOfPlayers) {
        this(DEFAULT_PORT, nbrOfPlayers);
    }

    public LoginServer(int port, int nbrOfPlayers) {
        // Ports below 1024 or above 65535 stop the process.
        if (port < 1024 || port > 65535) {
            System.err.println("Invalid port");
            System.exit(1);
        }

        this.port = port;
        this.nbrOfPlayers = nbrOfPlayers;
    }

    public void run() {
		// Setting up server socket with specified port
        ServerSocket ss;
        try {
            // If the port cannot be bound, run returns and no games are served.
            ss = new ServerSocket(port);
        } catch (IOException ex) {
            System.err.println("Server initialization failed");
            System.err.println(ex.getMessage());
            return;
        }



        while (true) {
            // A fresh array per game, filled from index 0 and passed on only once every slot holds
            // a player.
            ConnectedPlayer[] players = new ConnectedPlayer[nbrOfPlayers];
            int i = 0;
            while (i < nbrOfPlayers) {
                try {
                    System.out.println("Waiting for client to connect");
                    Socket s = ss.accept();
                    // Initialization
                    InputStream is = s.getInputStream();
                    OutputStream os = s.getOutputStream();
                    Message query = new Message();
                    // Handshake: ask for the name, then expect INIT_ANS_PLAYER_NAME, a string and
                    // MSG_END in one reply.
                    query.addByte(Protocol.INIT_GET_PLAYER_NAME);
                    query.addByte(Protocol.MSG_END);
                    os.write(query.getBytes());
                    os.flush();

                    // Parse answer
                    String name;
                    try {
                        Message.MessageIterator it = new Message(is).iterator();
                        it.next(Protocol.INIT_ANS_PLAYER_NAME);
                        name = it.nextString();
                        it.next(Protocol.MSG_END);
                    } catch (ProtocolViolationException ex) {
                        // A malformed reply closes this socket and waits for another connection
                        // without using up a slot.
                        s.close();
                        System.out.println(ex.getMessage());
                        continue;
                    }

                    // Respond
                    query = new Message();
                    boolean taken = false;
                    // Names are compared without regard to case, and only against players already
                    // accepted for this game.
                    for (int j = 0; j < i; j++) {
                        if (players[j].getName().equalsIgnoreCase(name)) {
                            taken = true;
                            break;
                        }
                    }
                    if (taken) {
                        query.addByte(Protocol.INIT_PLAYER_NAME_NOT_AVAILABLE);
                    } else {
                        query.addByte(Protocol.INIT_PLAYER_CONNECTED);
                    }
                    query.addByte(Protocol.MSG_END);
                    os.write(query.getBytes());
                    os.flush();

                    // Only an accepted name fills a slot and advances i; a taken name leaves the
                    // count unchanged.
                    if (taken) {
                        System.out.println("Player was not connected");
                    } else {
                        players[i++] = new ConnectedPlayer(name, s);
                        System.out.println("Player " + name + " has connected");
                    }

                    // Tell all players a new join is complete
                    Message msg = new Message();
                    // Sent to every player accepted so far after each completed handshake, whether
                    // the name was accepted or not.
                    msg.addByte(Protocol.INIT_WAITING_FOR_MORE_PLAYERS);
                    msg.addByte(Protocol.MSG_END);
                    for (ConnectedPlayer p : players) {
                        if (p != null) {
                            p.getSocket().getOutputStream().write(msg.getBytes());
                        }
                    }

                } catch (IOException ex) {
                    // An I/O failure during a handshake is logged and the slot stays free, so the
                    // loop keeps accepting.
                    System.err.println("Could not establish connection with player");
                    System.err.println(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            // Start a game
            System.out.println(players.length +
                    " players has connected, launching game!");
            // The game runs on its own thread, so the outer loop goes straight back to collecting
            // the next group.
            new GameServer(players).start();
        }
    }
}
