/*
 * Draws the board as one shaped region per country, filled with the owner's colour, outlined in
 * black and labelled with the troop count. initialize must run after the client has its country
 * list: it reads outlines and label positions from a bundled text file, keeps only countries the
 * client knows, and attaches the click handler, which shares both maps. Because clientCountries is
 * the client's own map object, update only needs to repaint to show new owners and troops.
 */
package client.gui;

import client.Client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.TreeMap;

import shared.Country;

/**
 * Represents the map.
 */
public class Map extends Component{

    private Client client;

    //Contains graphic info for all countries
    private TreeMap<String, CountryGUI> guiCountries;

    //Contains player and troops info
    private TreeMap<String, Country> clientCountries;

    public Map(Client client) {
        this.client = client;
        guiCountries = new TreeMap<String, CountryGUI>();
        
        setVisible(true);
    }

    public void initialize() {
        clientCountries = client.getCountries();

        // These lists are reused for every block; CountryGUI builds its path in its constructor,
        // so clearing them for the next country does not alter earlier shapes.
        ArrayList<Integer> x = new ArrayList<Integer>();
        ArrayList<Integer> y = new ArrayList<Integer>();
        Scanner lineReader;
        Scanner tokenReader;
        int troopX;
        int troopY;
        String name = "";
        try {
            lineReader = new Scanner (getClass().getResourceAsStream("/shared/countryCoords.txt"));
            while(lineReader.hasNextLine()) {
                x.clear();
                y.clear();
                try {
                    // Each country takes four lines: its name, the x coordinates, the y
                    // coordinates, and the x and y of the troop label.
                    name = lineReader.nextLine();

                    tokenReader = new Scanner(lineReader.nextLine());
                    while (tokenReader.hasNextInt()) {
                        x.add(tokenReader.nextInt());
                    }

                    tokenReader = new Scanner(lineReader.nextLine());
                    while (tokenReader.hasNextInt()) {
                        y.add(tokenReader.nextInt());
                    }

                    tokenReader = new Scanner(lineReader.nextLine());
                    troopX = tokenReader.nextInt();
                    troopY = tokenReader.nextInt();

                    if(clientCountries.containsKey(name)) {
                        CountryGUI c = new CountryGUI(name, x, y, troopX, troopY);
                        guiCountries.put(name, c);
                        System.out.println("Added "+name+" to map.");
                    } else {
                        System.out.println("Cant find "+name+" in client");
                    }
                } catch (NoSuchElementException e) {
                    System.err.println("No line to read, error in country file (country "+name+")");
                }
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            System.exit(1);
        }

        addMouseListener(new MouseHandler(guiCountries, clientCountries, client));

    }

    public void update() {
        repaint();
    }

    public void paint(Graphics g) {
        
        Graphics2D g2 = (Graphics2D) g;
        //Get the size of the component
        Dimension area = getSize();
        //Get the location of the component
        Point loc = getLocation();

        int x = loc.x;
        int y = loc.y+50;
        // Before initialize this map is empty, so nothing is drawn and the still-null
        // clientCountries is never read.
        for (CountryGUI guiCountry : guiCountries.values()) {
            Country clientCountry = clientCountries.get(guiCountry.getName());

            g2.setPaint(clientCountry.getOwner().getColor());
            g2.fill(guiCountry.getPath());
            g2.setPaint(Color.BLACK);
            g2.draw(guiCountry.getPath());

            Font f = new Font("Arial", Font.BOLD, 12);
            g2.setFont(f);
            //Draw the troop count of the country
            g2.drawString(""+clientCountry.getTroops(),
                    guiCountry.getTroopsPos().x,
                    guiCountry.getTroopsPos().y);

        }
    }

    public Dimension getPreferredSize() {
        return new Dimension(700,600);
    }

}
