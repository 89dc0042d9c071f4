/*
 * Runs one game on its own thread for a fixed group of connected players. After announcing the
 * start, each player's name and color, and the full map, it loops over players in turn: it checks
 * for a winner, announces whose round it is, then reads that player's commands until a round-done
 * command, a protocol error or a lost connection. A player whose connection is lost has all
 * countries turned neutral and is dropped from the turn order. One msg buffer is shared by every
 * send, so each message is cleared, built and sent before the next method that uses it runs.
 */
package server;

import communication.Message;
import communication.Protocol;
import communication.ProtocolViolationException;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.PriorityQueue;

import shared.ConnectedPlayer;
import shared.Country;
import shared.Player;

public class GameServer extends Thread {

    private World world;
    /**
     * Reused for every outgoing message; sendCountryUpdate clears it too, so a message must be
     * sent before any call that may update countries.
     */
    private Message msg;
    /**
     * Turn order; replaced by a shorter array when a player is dropped.
     */
    private ConnectedPlayer[] players;
    /**
     * Index into players of the player whose round it is.
     */
    private int currentPlayer;
    /**
     * One color per seat, taken by index, so there can be at most seven players; LoginServer
     * clamps its count to match.
     */
    private static Color[] colors = {
            new Color(150, 150, 255),
            new Color(150, 255, 155),
            new Color(255, 200, 150),
            new Color(255, 255, 150),
            Color.PINK,
            Color.MAGENTA,
            Color.CYAN
    };

    /**
     * Set by checkVictory or when too few players remain; it ends both the command loop in
     * handlePlayerRound and the main loop in run.
     */
    private boolean terminate;

    public GameServer(ConnectedPlayer[] players) {
        // Fewer than two players ends the whole process, not just this game.
        if (players.length < 2) {
            System.err.println("There must be at least 2 players!");
            System.exit(1);
        }

        currentPlayer = 0;
        for (int p = 0; p < players.length; p++) {
            players[p].setColor(colors[p]);
        }

        world = new World();
        msg = new Message();
        world.assignCountriesToPlayers(players);
        this.players = players;
        terminate = false;
    }

    @Override
    public void run() {
        System.out.println("Starting game...");

        // Send game starting info
        msg.clear();
        msg.addByte(Protocol.GAME_STARTING);
        msg.addByte(Protocol.MSG_END);
        sendToAll(msg);

        // Send player info
        msg.clear();
        // Player information: the count as an int parameter, then for each player a PLAYER value
        // and a COLOR value, in turn order.
        msg.addByte(Protocol.UPDATE_PLAYER_INFORMATION);
        msg.addIntParam(players.length);
        for (int i = 0; i < players.length; i++) {
            msg.addPlayer(players[i].getName());
            msg.addColor(players[i].getColor());
        }
        msg.addByte(Protocol.MSG_END);
        sendToAll(msg);

        // Send country information
        sendCountryUpdate();

        // Checked for the player whose turn comes next; attack also calls checkVictory, so
        // terminate can be set in the middle of a round.
        while (!terminate) {
            checkVictory();
            if (terminate) {
                break;
            }

            // Start players round
            msg.clear();
            msg.addByte(Protocol.INIT_WAIT_FOR_PLAYER);
            msg.addPlayer(players[currentPlayer].getName());
            msg.addByte(Protocol.MSG_END);
            sendToAll(msg);
            System.out.println("Starting round (" + players[currentPlayer] + ")");

            // Handle round commands
            if (!handlePlayerRound(players[currentPlayer])) {
                // handlePlayerRound returns false only when the player's connection is closed or
                // fails; that player's countries go to the system player before removal.
                makeNeutral(players[currentPlayer]);
                System.out.println("neutralized " + players[currentPlayer]);
                // With two players left, dropping one would leave a single player, so the game
                // ends instead.
                if (players.length <= 2) {
                    // TODO: This means someone won.. have to do some stuff here
                    System.out.println("There are too few players left to " +
                            "continue the game");
                    terminate = true;
                } else {
                    // Copies every player except the dropped one, compared with equals, keeping
                    // turn order.
                    ConnectedPlayer[] tmp = new ConnectedPlayer[players.length - 1];
                    ConnectedPlayer p = players[currentPlayer];
                    int i = 0;
                    for (ConnectedPlayer player : players) {
                        if (!player.equals(p)) {
                            tmp[i++] = player;
                        }
                    }
                    // The next player slides into the dropped player's index, so the index is kept
                    // and only wrapped: with three players, dropping index 1 makes the old index 2
                    // current, and dropping index 2 wraps to 0.
                    players = tmp;
                    // The removed player may have been the last in the array
                    currentPlayer = currentPlayer % players.length;
                }

            } else {
                // A normal round end passes the turn on, wrapping to 0 after the last player.
                currentPlayer = (currentPlayer + 1) % players.length;
            }

            System.out.println("done handling round, moving " +
                    "on to next player");
        }

        System.out.println("ending game");
        msg.clear();
        msg.addByte(Protocol.GAME_FINISHED);
        msg.addByte(Protocol.MSG_END);
        sendToAll(msg);

    }

    private void sendToPlayer(ConnectedPlayer p, Message m) throws IOException {
        if (p != null) {
            p.getSocket().getOutputStream().write(m.getBytes());
        }
    }

    /**
     * A failed write is logged and the remaining players still receive the message; the result is
     * false if any write failed.
     */
    private boolean sendToAll(Message m) {
        boolean flawless = true;
        for (ConnectedPlayer p : players) {
            try {
                sendToPlayer(p, m);
            } catch (IOException e) {
                flawless = false;
                System.out.println("Lost connection to a player");
            }
        }

        return flawless;
    }

    /**
     * Runs one player's round and returns false only on a closed or failing connection; a protocol
     * error still returns true, so the player keeps their seat.
     */
    private boolean handlePlayerRound(ConnectedPlayer p) {
        // Per-round allowance; only commands that pass every check count against it, and rejected
        // ones are only logged on the server.
        int nbrOfAttackCmds = 2;
        int nbrOfMoveCmds = 2;

        boolean roundComplete = false;

        // Reinforcement is applied and broadcast before the socket check, so even a disconnected
        // player's countries gain troops.
        reinforce(p);

        try {
            Socket s = p.getSocket();

            if (s.isClosed() || s.isInputShutdown() || s.isOutputShutdown()) {
                return false;
            }

            InputStream in = s.getInputStream();
            Message.MessageIterator it;

            while (!roundComplete && !terminate) {
                // TODO: remove
                System.out.println("Player moves left: Attack " +
                        nbrOfAttackCmds + ", Move " +
                        nbrOfMoveCmds);

                try {
                    // Blocks until the player's next full message; an end of stream here is an
                    // EOFException, handled as a lost connection below.
                    it = new Message(in).iterator();
                    switch (it.next()) {
                        case Protocol.COM_MOVE_TROOPS:
                            System.out.println("Client issued move command");

                            Country from = world.getCountry(it.nextCountry());
                            int nbrOfTroops = it.nextInt();
                            Country to = world.getCountry(it.nextCountry());

                            // The whole command must be read and end with MSG_END before any rule
                            // is checked; a malformed command throws and ends the round.
                            it.next(Protocol.MSG_END);

                            // Checks run in order, and the first failing rule rejects the command
                            // without using up a move.
                            if (nbrOfMoveCmds == 0) {
                                System.err.println(p + " is not allowed to " +
                                        "move any more troops this round");
                            } else if (!from.getOwner().equals(p)) {
                                System.err.println(p + " does not own " + from);
                            } else if (!to.getOwner().equals(p)) {
                                System.err.println(p + " does not own " + to);
                            } else if (!from.hasNeighbor(to)) {
                                System.err.println("Cannot move troops from " +
                                        from + " to " + to +
                                        ". It is not a neighboring country");
                            } else if (from.equals(to)) {
                                System.err.println(from + " cannot " +
                                        "move troops to itself!");
                            } else if (nbrOfTroops < 0) {
                                System.err.println("Cannot move " + nbrOfTroops +
                                        " troops");
                            } else if (from.getTroops() < 2) { // keep one left
                                System.err.println(from + " must have at least " +
                                        "one troop as garrison");
                            } else {
                                // Too many troops are reported, move() then limits the number
                                if (nbrOfTroops > from.getTroops() - 1) {
                                    System.err.println("Cannot move " + nbrOfTroops +
                                            " troops. " + from + " only has" +
                                            from.getTroops() + ".");
                                }

                                // The actual move
                                move(from, to, nbrOfTroops);

                                nbrOfMoveCmds--;
                            }
                            break;


                        case Protocol.COM_ATTACK_COUNTRY:
                            System.out.println("Client issued attack command");

                            Country attacker = world.getCountry(it.nextCountry());
                            Country defender = world.getCountry(it.nextCountry());

                            it.next(Protocol.MSG_END);
                            // As with moves, checks run in order and only an executed attack uses
                            // up one of the allowed attacks.
                            if (nbrOfAttackCmds == 0) {
                                System.err.println(p + " is not allowed to " +
                                        "make any more attacks this round");
                            } else if (!attacker.getOwner().equals(p)) {
                                System.err.println(p + " does not own " + attacker);
                            } else if (!attacker.hasNeighbor(defender)) {
                                System.err.println(attacker + " cannot " +
                                        "attack " + defender + ". It is not a " +
                                        "neighboring country");
                            } else if (attacker.equals(defender)) {
                                System.err.println(attacker + " cannot " +
                                        "attack itself!");
                            } else if (attacker.getTroops() < 2) { // keep one left
                                System.err.println(attacker + " must have at least " +
                                        "one troop as garrison");
                            } else {
                                // The actual attack
                                attack(attacker, defender);

                                nbrOfAttackCmds--;
                            }
                            break;


                        case Protocol.COM_ROUND_DONE:
                            System.out.println("client issued round done command");
                            roundComplete = true;
                            break;

                        default:
                            // An unknown command byte is ignored and the loop waits for the next
                            // message.
                            System.err.println("Player sent invalid command");
                            break;
                    }
                } catch (ProtocolViolationException ex) {
                    System.err.println("Client violated protocol.");
                    System.err.println(ex.getMessage());

                    // Pretend the client sent COM_ROUND_DONE
                    return true;
                }
            }

        } catch (IOException ex) {
            System.err.println("Current player lost connection");
            // Also reached for the EOFException from the Message constructor, so a connection that
            // closes mid-round drops the player.
            return false;
        }

        return true;
    }

    private void reinforce(ConnectedPlayer player) {
        Collection<Country> updated = new ArrayList<Country>();
        // Give the player troops based on territory
        for (Country country : world.getCountries()) {
            if (country.getOwner().equals(player)) {
                boolean secured = true;
                // The base bonus is the neighbor count, doubled when every neighbor is the
                // player's own: a country with three neighbors gains 6 if all are owned and 3
                // otherwise.
                int reinforcements = country.getNeighbors().size();
                for (String s : country.getNeighbors()) {

                    if (!world.getCountry(s).getOwner().equals(player)) {
                        secured = false;
                    }
                }

                if (secured) {
                    reinforcements *= 2;
                }

                country.setTroops(country.getTroops() + reinforcements);
                updated.add(country);
            }
        }

        // An empty list sends nothing, as when the player owns no country.
        sendCountryUpdate(updated);
    }

    private void attack(Country attacker, Country defender) {
        // One troop stays home, so a country with 5 troops attacks with 4.
        int attackTroops = attacker.getTroops() - 1;
        int defendTroops = defender.getTroops();

        DiceCompare comp = new DiceCompare();
        PriorityQueue<Integer> attackDice = new PriorityQueue<Integer>(3, comp);
        PriorityQueue<Integer> defendDice = new PriorityQueue<Integer>(2, comp);

        while (attackTroops > 0 && defendTroops > 0) {
            // TODO: remove
            System.out.println("Attacker sends " + attackTroops + " troops");
            System.out.println("Defender has " + defendTroops + " troops");
            System.out.println("Throwing dices...");

            int nbrAttackDice;
            // Up to three attack dice and two defend dice, and never more dice than troops on that
            // side, so losses never push either count below zero.
            if (attackTroops > 2) {
                nbrAttackDice = 3;
            } else if (attackTroops > 1) {
                nbrAttackDice = 2;
            } else {
                nbrAttackDice = 1;
            }

            // Each die is 1 + Math.random() * 19 rounded to a whole number, giving values from 1
            // to 20.
            for (int i = 0; i < nbrAttackDice; i++)
                attackDice.add((int) Math.rint(1 + Math.random() * 19));

            int nbrDefendDice;
            if (defendTroops > 1) {
                nbrDefendDice = 2;
            } else {
                nbrDefendDice = 1;
            }

            for (int i = 0; i < nbrDefendDice; i++)
                defendDice.add((int) Math.rint(1 + Math.random() * 19));

            int attackRoll, defendRoll;

            // Pairs are taken from the heads of both queues in DiceCompare order; the number of
            // comparisons is the smaller dice count, so three attack dice against two defend dice
            // give two comparisons.
            while (true) {
                attackRoll = attackDice.poll();
                defendRoll = defendDice.poll();

                System.out.println("attacker: " + attackRoll +
                        " vs defender: " + defendRoll);
                // A tie costs both sides a troop.
                if (attackRoll == defendRoll) {
                    System.out.println("Both attacker and defender looses " +
                            "one troop");
                    attackTroops--;
                    defendTroops--;
                } else if (attackRoll > defendRoll) {
                    System.out.println("defender looses one troop");
                    defendTroops--;
                } else {
                    System.out.println("attacker looses one troop");
                    attackTroops--;
                }

                // Leftover dice of the side with more dice are discarded so they are not carried
                // into the next pass.
                if (attackDice.isEmpty() || defendDice.isEmpty()) {
                    attackDice.clear();
                    defendDice.clear();

                    break;
                }
            }
        }

        // Success means the defender ran out first; a tie that takes both sides to zero leaves
        // attackTroops at 0, which counts as a failure with the defender at 0 troops.
        if (attackTroops > 0) {
            // Attack is successful
            System.out.println("Attack successful!");
            // The conquered country takes the surviving attackers, and the attacking country keeps
            // only its held-back troop.
            defender.setOwner(attacker.getOwner());
            defender.setTroops(attackTroops);
            attacker.setTroops(1);
        } else {
            System.out.println("Attack failed!");
            // Keep one remaining
            attacker.setTroops(1);
            defender.setTroops(defendTroops);
        }

        Collection<Country> list = new ArrayList<Country>(2);
        list.add(attacker);
        list.add(defender);
        sendCountryUpdate(list);
        // May set terminate, which ends handlePlayerRound's loop right after this command.
        checkVictory();
    }

    private void move(Country from, Country to, int nbr) {
        // Make sure at least one remains after move
        if (from.getTroops() - 1 < nbr) {
            // Caps the move so one troop stays: asking to move 10 from a country with 5 moves 4.
            nbr = from.getTroops() - 1;
        }

        from.setTroops(from.getTroops() - nbr);
        to.setTroops(to.getTroops() + nbr);

        Collection<Country> list = new ArrayList<Country>(2);
        list.add(from);
        list.add(to);
        sendCountryUpdate(list);
    }

    /**
     * Ends the game when every country belongs to the current player or the neutral system player;
     * the first country held by anyone else returns at once.
     */
    public void checkVictory() {
        ConnectedPlayer player = players[currentPlayer];
        for (Country c : world.getCountries()) {
            if (c.getOwner() != player && c.getOwner() != Player.getSystem()) {
                return;
            }
        }

        System.out.println("Player " + player.getName() + " conquered the world!");
        // run() ends the game and sends GAME_FINISHED to everyone
        terminate = true;
    }

    private void sendCountryUpdate() {
        sendCountryUpdate(world.getCountries());
    }

    /**
     * Sends UPDATE_COUNTRIES with the count, then for each country its name, owner name and troop
     * count, ending with MSG_END.
     */
    private void sendCountryUpdate(Collection<Country> countries) {
        if (countries.isEmpty()) {
            return;
        }

        // Clears the shared msg, so a message a caller has built but not yet sent is lost.
        msg.clear();
        msg.addByte(Protocol.UPDATE_COUNTRIES);
        msg.addIntParam(countries.size());
        for (Country c : countries) {
            msg.addCountry(c);
            msg.addPlayer(c.getOwner());
            msg.addIntParam(c.getTroops());
        }

        msg.addByte(Protocol.MSG_END);
        sendToAll(msg);
    }

    /**
     * Hands every country of the player to the system player and rebroadcasts the whole map.
     */
    private void makeNeutral(ConnectedPlayer p) {

        for (Country country : world.getCountries()) {
            if (country.getOwner().equals(p)) {
                country.setOwner(Player.getSystem());
            }
        }

        sendCountryUpdate();
    }

}
