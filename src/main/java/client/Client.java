package client;

import client.gui.ClientGUI;

import communication.Message;
import communication.Protocol;
import communication.ProtocolViolationException;

import java.awt.Color;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Observable;
import java.util.TreeMap;

import shared.ConnectedPlayer;
import shared.Country;
import shared.Player;

/**
 * Client state mirrored from the server. Observers are notified after initialize, when this
 * player's turn starts, and after each message handled in play.
 */
public class Client extends Observable {

    private String host;
    private int port;
    private ConnectedPlayer player;
    private Socket socket;
    //This map holds all players (including system), so it can be indexed
    //when changes in the gameboard occur (e.g. set country x owner to y)
    private TreeMap<String, Player> players;
    //Stores the countries, sorted by name.
    private TreeMap<String, Country> countries;
    
    //True if it's this client's turn
    private boolean myTurn;
    
    /**
     * Static and assigned in main before play runs. play dereferences it on every turn or
     * game-over message, so play must not run before it is set.
     */
    private static ClientGUI gui;

    private boolean initialized; // True if the game has been initialized
    

    /**
     * Constructs the client.
     *
     * @param host The servers address
     * @param port The servers port
     */
    public Client(String host, int port) {
        this.host = host;
        this.port = port;

        initialized = false;

        players = new TreeMap<String, Player>();
        //Add "system" to players. Used for unowned countries
        players.put(Player.getSystem().getName(), Player.getSystem());
        
        countries = new TreeMap<String, Country>();
    }

    /**
     * Connect to the server, using the given name to register the player.
     *
     * @param pName the name for the player.
     * @return false if the connection couldn't be established
     * and true if a connection was established.
     */
    public boolean connect(String pName) {
        try {
            System.out.println("Connecting to iRisk server ("+host+":"+port+")");
            // Handshake order: the server asks for a name, the client sends it, and the server
            // either rejects the name or confirms the connection.
            socket = new Socket(host, port); //create connection

            //receive Connection established
            Message.MessageIterator it = new Message(
                    socket.getInputStream()).iterator();
            
            //Expect the initial server message
            it.next(Protocol.INIT_GET_PLAYER_NAME);
            it.next(Protocol.MSG_END);

            //Send set player name
            Message message = new Message();
            message.addByte(Protocol.INIT_ANS_PLAYER_NAME);
            message.addStringParam(pName);
            message.addByte(Protocol.MSG_END);
            socket.getOutputStream().write(message.getBytes());
            socket.getOutputStream().flush();
            
            //Await name rejected (16) or name set (11)
            it = new Message(socket.getInputStream()).iterator();
            // Only these two codes are accepted. Any other code fails the call through the
            // ProtocolViolationException handler.
            byte reply = it.next(new byte[]{
                    Protocol.INIT_PLAYER_NAME_NOT_AVAILABLE,
                    Protocol.INIT_PLAYER_CONNECTED});

            if (reply == Protocol.INIT_PLAYER_NAME_NOT_AVAILABLE) {
                System.err.println("Username "+pName+" was not available");
                socket.close();
                // A taken name ends the whole process with status 0, so callers never see false
                // for this case.
                System.exit(0);
            } else if (reply == Protocol.INIT_PLAYER_CONNECTED) {
                System.out.println("Connection established");
            }
            
            // Both replies are followed by the end marker, so it is read for either branch.
            it.next(Protocol.MSG_END);

            // The ConnectedPlayer wraps this same socket. Later reads and writes go through
            // player.getSocket().
            player = new ConnectedPlayer(pName, socket);
            players.put(player.getName(), player);

            return true;
        } catch (ProtocolViolationException ex) {
            System.err.println(ex.getMessage());
            return false;
        } catch (UnknownHostException ex) {
            System.err.println(ex.getMessage());
            return false;
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            return false;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Initializes the game by:
     * <ul>
     * <li> Making sure server has started the game by waiting for
     * the game start message
     * <li> Receive the player list (and populate players)
     * <li> Receive the country list (and populate countries)
     * </ul>
     * 
     * Also, notifies observers so the gui gets initialized.
     *
     * @return false upon error, otherwise true
     */
    public boolean initialize() {
        try {
            // Read from socket.
            Message.MessageIterator it;
            
            try {
                // Wait for the server to give the green light.
                // The server sends "waiting" messages until the game starts,
                // and the client loops until it receives the start message.
                while (true) {			
                    it = new Message(socket.getInputStream()).iterator();						
                    byte code = it.next(new byte[]{
                            Protocol.INIT_WAITING_FOR_MORE_PLAYERS,
                            Protocol.GAME_STARTING});

                    // Check to see if the game is starting
                    if (code == Protocol.INIT_WAITING_FOR_MORE_PLAYERS) {
                        System.out.println("Waiting for more players...");
                    } 
                    else if (code == Protocol.GAME_STARTING) {
                        System.out.println("Game starting!");
                        break;
                    }
                    // Check that there is nothing more sent in the message.
                    it.next(Protocol.MSG_END);
                } 
            } catch (IOException ex) {
                System.err.println(ex.getMessage());
                return false;
            } 
            
            // After the start signal the server sends the player list and then the country list.
            // Players must be read first because countries look up their owner by name in players.
            it = new Message(player.getSocket().getInputStream()).iterator();
            it.next(Protocol.UPDATE_PLAYER_INFORMATION);

            // Read the number of players.
            int nbrOfPlayers = it.nextInt();

            // Read the player info, create the player object and add it
            // to the list of players.
            for (int i = 0; i < nbrOfPlayers; i++) {
                String pName = it.nextPlayer();
                Color c = it.nextColor();

                // The own entry keeps the existing ConnectedPlayer object and only takes its
                // color. Other names get new Player objects, and a repeated name replaces the
                // earlier one.
                if (pName.equals(player.getName())) {
                    // Change color for the client.
                    player.setColor(c);
                }
                else {
                    Player p = new Player(pName);
                    p.setColor(c);
                    players.put(pName, p);
                }
            }

            it.next(Protocol.MSG_END);
            
            // Read countries
            it = new Message(player.getSocket().getInputStream()).iterator();
            it.next(Protocol.UPDATE_COUNTRIES);

            // Retrieve the number of countries from the message.
            int nbrOfCountries = it.nextInt();

            // Read the countries and set the info.
            for (int i = 0; i < nbrOfCountries; i++) {
                String cName = it.nextCountry();
                String pName = it.nextPlayer();
                int troops = it.nextInt();

                // An owner name missing from players gives the country a null owner.
                Country country = new Country(cName, players.get(pName));
                country.setTroops(troops);
                countries.put(cName, country);			        
            }

            it.next(Protocol.MSG_END);
        } catch (ProtocolViolationException ex) {
            System.err.println(ex.getMessage());
            return false;
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            return false;
        }

        // Set before notifying, so ClientGUI.update sees isInitialized() as true and builds the
        // map on this notification.
        initialized = true;

        // Need to update to start the gui.
        this.setChanged();
        this.notifyObservers();

        return true;
    }

    /**
     * To be called after the game has initialized.
     * <ul>
     * <li>Handles messages regarding gameplay</li>
     * <li>Updates gui when a change to the gamestate occurs</li>
     * </ul>
     * A parent method should typically call attack/move/roundDone in specific
     * scenarios
     */
    public void play() {
        Socket s = player.getSocket();
        boolean keepPlaying = true;
        while (keepPlaying) {
            try {
                //Check if client is still connected
                if (!s.isClosed()) {
                    //Create iterator for new incoming messages
                    Message.MessageIterator it = new Message(
                            s.getInputStream()).iterator();

                    //Await a player round, a country update or the end of
                    //the game, then the end marker
                    byte code = it.next(new byte[]{
                            Protocol.INIT_WAIT_FOR_PLAYER,
                            Protocol.UPDATE_COUNTRIES,
                            Protocol.GAME_FINISHED,
                            Protocol.GAME_MESSAGE});
                    
                    // GAME_MESSAGE has no case. It only triggers the notification and the end
                    // marker check below.
                    switch (code) {
                        case Protocol.GAME_FINISHED:
                            myTurn = false;
                            System.out.println("Game over");
                            gui.setText("Game over");
                            keepPlaying = false;
                            break;
                        // myTurn is what MouseHandler checks before acting on clicks. Observers
                        // are notified as soon as the turn starts.
                        case Protocol.INIT_WAIT_FOR_PLAYER:
                            String pName = it.nextPlayer();
                            if (pName.equals(player.getName())) {
                                gui.setText("It's my turn!");
                                myTurn = true;
                                setChanged();
                                notifyObservers();
                            } else {
                                myTurn = false;
                                gui.setText("Waiting for player "
                                        + pName + "...");
                            }
                            break;
                        
                        case Protocol.UPDATE_COUNTRIES:
                            //Parse list of countries and execute setOwner and
                            //setTroops
                            
                            int count = it.nextInt();
                            System.out.println("Updating "+count+" countries");
                            for (int i = 0; i < count; i++) {
                                // Each entry holds a country name, an owner name and a troop
                                // count. An unknown name stops the loop before its troop count is
                                // read, leaving the rest of the entries unread ahead of the end
                                // marker check.
                                Country c = countries.get(it.nextCountry());
                                Player p = players.get(it.nextPlayer());
                                if (c != null && p != null) {
                                    // The owner is replaced only when it differs, while troops are
                                    // always overwritten.
                                    if (!c.getOwner().equals(p)) {
                                        c.setOwner(p);
                                    }
                                    c.setTroops(it.nextInt());
                                } else {
                                    break;
                                }
                            }
                            break;
                        
                    }
                    // Observers are notified for every message, game over included, before the end
                    // marker is read.
                    setChanged();
                    notifyObservers();
                    it.next(Protocol.MSG_END);
                } else {
                    System.out.println("Socket was closed...");
                    System.out.println("Unless you see this error message sometime, this block can be removed.");
                    break;
                }

            } 
            catch (ProtocolViolationException ex) {
                // A protocol violation is logged and the loop waits for the next message. An I/O
                // error ends play.
                System.err.println(ex.getMessage());
            } 
            catch (IOException ex) {
                System.err.println(ex.getMessage());
                break;
            }
        }
    }

    /**
     * Participate in an attack. Should be called while it's myTurn.
     * 
     * @param attacker Attacking country
     * @param defender Defending country
     */
    public void attack(Country attacker, Country defender) {
        System.out.println("Attacking!!!");

        // Build the message.
        Message message = new Message();
        message.addByte(Protocol.COM_ATTACK_COUNTRY);
        message.addCountry(attacker.getName());
        message.addCountry(defender.getName());
        message.addByte(Protocol.MSG_END);

        // Send failures are only logged. The caller is not told, and the turn state does not
        // change.
        try {
            player.getSocket().getOutputStream().write(message.getBytes());
            player.getSocket().getOutputStream().flush();
        }
        catch (IOException ex) {
            System.err.println("Could not send COM_ATTACK_COUNTRY to server!");
        }
    }

    /**
     * Move a specified number of troops between countries. Should be called
     * while it's myTurn.
     * 
     * @param from Country to move from
     * @param to Country to move to
     * @param troops Number of troops to move
     */
    public void move(Country from, Country to, int troops) {
        System.out.println("Moving!!!");

        // Build the message.
        Message message = new Message();
        // Move order is source, troop count, then target. Attack sends attacker then defender with
        // no count.
        message.addByte(Protocol.COM_MOVE_TROOPS);
        message.addCountry(from.getName());
        message.addIntParam(troops);
        message.addCountry(to.getName());
        message.addByte(Protocol.MSG_END);

        try {
            player.getSocket().getOutputStream().write(message.getBytes());
            player.getSocket().getOutputStream().flush();
        }
        catch (IOException ex) {
            System.err.println("Could not send COM_MOVE_TROOPS to server!");
        }
    }

    /**
     * Messages server that client's turns is over.
     * Should only be called if it's myTurn.
     */
    public void roundDone() {
        System.out.println("Round done!!!");
        
        // Build the message.
        Message message = new Message();		
        message.addByte(Protocol.COM_ROUND_DONE);
        message.addByte(Protocol.MSG_END);

        try {
            player.getSocket().getOutputStream().write(message.getBytes());
            player.getSocket().getOutputStream().flush();
        }
        catch (IOException ex) {
            System.err.println("Could not send COM_ROUND_DONE to server!");
        }
    }
    
    
    
    /**
     * For external observers, can be gui
     * 
     * @return true if myTurn == true
     */
    public boolean myTurn() {
        return myTurn;
    } 

    
    /**
     * Get all countries of the game.
     *
     * @return the countries, indexed by name.
     */
    public TreeMap<String, Country> getCountries() {
        return countries;
    }

    /**
     * Returns the client player.
     *
     * @return client player.
     */
    public Player getPlayer() {
        return player;
    }

    public Collection<Player> getPlayers() {
        return players.values();
    }


    /**
     * Starts the client with command line arguments.
     * 
     * @param args host port player name
     */
    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("Usage: java -jar iRiskClient.jar <address> <port> <player name>");
            System.exit(1);
        }
        try {
            int port = Integer.parseInt(args[1]);
            // Ports below 1024 are rejected. A non-numeric port throws NumberFormatException,
            // which is an IllegalArgumentException, so it reaches the same handler.
            if (port < 1024 || port > 65535) {
                throw new IllegalArgumentException("Port must be in range 1024-65535");
            }
            Client client = new Client(args[0], port);
            // Created before connect so it observes the client from the first notification and the
            // static field is set before play.
            gui = new ClientGUI(client);
            if (!client.connect(args[2])) {
                System.err.println("Could not connect!");
            } else if (!client.initialize()) {
                System.err.println("Failed to initialize game!");
            } else {
                client.play();
            }
            System.out.println("Client closed");
        } catch (IllegalArgumentException ex) {
            System.err.println(ex.getMessage());
        }
    }
    
}
