package shared;

import java.net.Socket;

/**
 * A player with the connection it plays over.
 */
public class ConnectedPlayer extends Player {

    /**
     * The socket is kept as given; this class never opens or closes it.
     */
    private Socket socket;

    /**
     * Constructs a connected player.
     *
     * @param name the player's name
     * @param socket the player's connection
     */
    public ConnectedPlayer(String name, Socket socket) {
        super(name);
        this.socket = socket;
    }

    /**
     * @return the player's connection
     */
    public Socket getSocket() {
        return socket;
    }
}
