/*
 * Turns mouse clicks on the map into game commands, acting only while it is this client's turn. A
 * left click on a country selects it if the client's player owns it and clears the selection
 * otherwise; a right click on another country then sends either a troop move or an attack and
 * clears the selection. The two maps are the same objects the Map holds, so hit tests use its
 * shapes and ownership checks see current owners.
 */
package client.gui;

import client.Client;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TreeMap;

import shared.Country;

public class MouseHandler implements MouseListener {

    private Client client;
    private TreeMap<String, CountryGUI> guiCountries;
    private TreeMap<String, Country> clientCountries;

    //Keeps track of the country selected (for attack/moveTroops)
    private Country selected;

    public MouseHandler(TreeMap<String, CountryGUI> guiCountries,
            TreeMap<String, Country> clientCountries, Client client) {
        this.client = client;
        this.guiCountries = guiCountries;
        this.clientCountries = clientCountries;
    }

    public void mouseClicked(MouseEvent e) {
        if (!client.myTurn()) {
            return;
        }
        Point p = e.getPoint();
        
        for (CountryGUI c : guiCountries.values()) {
            // The click point and the paths share the map component's coordinates; the loop does
            // not stop at a hit, so every path containing the point is handled.
            if (c.getPath().contains(p)) {
                System.out.println("You clicked country " + c.getName());
                if(e.getButton() == MouseEvent.BUTTON1) {
                    leftClick(c.getName());
                } else if(e.getButton() == MouseEvent.BUTTON3) {
                    rightClick(c.getName());
                }
            }
        }
    }

    private void leftClick(String countryName) {
        Country c = clientCountries.get(countryName);
        if(c == null) {
            return;
        }
        if(c.getOwner().equals(client.getPlayer())) {
            selected = c;
        } else {
            selected = null;
        }
    }

    private void rightClick(String countryName) {
        if(selected == null) {
            return;
        }
        Country to = clientCountries.get(countryName);

        if(to == null || to.equals(selected)) {
            return;
        }

        if (selected.getOwner().equals(to.getOwner())) {
            // Same owner means a move of half the troops, rounded down by integer division: 7
            // troops sends 3, and 1 troop sends 0.
            client.move(selected, to, selected.getTroops() / 2);
        }
        else {
            client.attack(selected, to);
        }
        selected = null;
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
    
}
