/*
 * Builds the game window around a Client and keeps it in step through the Observer callback: a
 * score board row on top, the map filling the middle, and an end-turn button beside a status text
 * field at the bottom. The first notification after the client reports it is initialized loads the
 * map geometry and fills the score board. Each later notification only repaints the map. The
 * button sends the end of the round straight to the client, and setText lets the client post
 * status lines.
 */
package client.gui;

import client.Client;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import shared.Player;

/**
 * A GUI to interface the player.
 */
public final class ClientGUI extends JFrame implements Observer{

    private Client client;

    private Map map;

    private JButton endTurnButton;

    private JTextField messageField;

    private JPanel scoreBoard;

    /**
     * Guards update so the one-time map and score board setup runs once; it becomes true only
     * after the client reports it is initialized.
     */
    private boolean initialized;

    /**
     * Constructs the GUI.
     *
     * @param client the client
     */
    public ClientGUI(Client client) {
        super("iRisk");

        this.client = client;

        initialized = false;

        setDefaultCloseOperation(EXIT_ON_CLOSE);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        setSize(720, 700);

        map = new Map(client); //Create map object
        
        scoreBoard = new JPanel(new FlowLayout(FlowLayout.LEFT));
        scoreBoard.setBorder(new EmptyBorder(2,20,0,0));

        endTurnButton = new JButton("End turn");
        endTurnButton.addActionListener(new EndTurnHandler());
        messageField = new JTextField();
        messageField.setPreferredSize(new Dimension(650, 50));

        //Create layout and add map to it
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;
        // BOTH fill, with weighty 1.0 set on the map row only, means the map takes all spare
        // height while the score board and bottom row keep their preferred heights.
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        add(scoreBoard, c);

        c.gridy = 1;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        add(map, c);

        c.gridwidth = 1;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        // These pads are not reset, so they also apply to the message field added after the
        // button.
        c.ipadx = 5;
        c.ipady = 3;
        add(endTurnButton, c);

        c.gridx = 1;
        c.weightx = 1.0;
        add(messageField, c);

        // Registering here, before Client.initialize sends its single start notification, is what
        // lets update see the initialized client and build the map.
        client.addObserver(this);
        setVisible(true);

        setText("Waiting for game to launch...");
    }
        
    public void update(Observable o, Object arg) {
        if (initialized) {
            map.update();
        } else {
            if(client.isInitialized()) {
                map.initialize();
                for(Player player : client.getPlayers()) {
                    // The system player only stands for unowned countries, so it gets no score
                    // board entry.
                    if(player.equals(Player.getSystem())) {
                        continue;
                    }
                    PlayerColorBox cbox = new PlayerColorBox(player.getColor());
                    JLabel l = new JLabel(player.getName(), cbox, JLabel.LEFT);
                    l.setBorder(new EmptyBorder(0,5,0,5));
                    l.setFont(new Font("Arial", Font.BOLD, 14));
                    scoreBoard.add(l);
                }
                setVisible(true);
                initialized = true;
            }
        }
    }

    public void setText(String s) {
        messageField.setText(s);
    }

    /**
     * Reacts to clicks on end Turn button.
     */
    private class EndTurnHandler implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            client.roundDone();
        }

    }


}
