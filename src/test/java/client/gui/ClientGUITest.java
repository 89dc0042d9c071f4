/*
 * Opens a ClientGUI for the second of two clients before they join a real server, then inspects
 * the window once both are initialized. Every component is gathered recursively. Each JLabel must
 * be named after a player, with its icon drawn in that player's colour. The Map, painted into an
 * image, must fill each country outline read from countryCoords.txt in its owner's colour.
 */
package client.gui;

import static org.junit.Assert.assertEquals;

import client.Client;
import client.ClientTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JLabel;

import org.junit.Test;

import server.TestPlayer;

import shared.Country;
import shared.Player;

/**
 * J3: the window shows the scoreboard and the board of the game.
 */
public class ClientGUITest {

    /**
     * Adds every descendant, depth first, each child before its own children.
     */
    private void collect(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }

    @Test
    public void theWindowShowsThePlayersAndEveryCountryInItsOwnersColor() throws Exception {
        int port = TestPlayer.startServer(2);
        Client[] clients = {new Client("localhost", port), new Client("localhost", port)};
        ClientGUI gui = new ClientGUI(clients[1]); // as Client.main starts it
        ClientTest.join(clients);

        List<Component> components = new ArrayList<Component>();
        collect(gui.getContentPane(), components);
        Map map = null;
        List<String> names = new ArrayList<String>();
        for (Component c : components) {
            if (c instanceof Map) {
                map = (Map) c;
            } else if (c instanceof JLabel) {
                JLabel label = (JLabel) c;
                names.add(label.getText());
                // A 14-pixel box such as PlayerColorBox outlines rows and columns 0 and 13 in
                // black, so pixel 7,7 shows the fill. A label whose text names no player leaves
                // color null and fails on getRGB.
                BufferedImage box = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
                label.getIcon().paintIcon(label, box.getGraphics(), 0, 0);
                Color color = null;
                for (Player p : clients[1].getPlayers()) {
                    if (p.getName().equals(label.getText())) {
                        color = p.getColor();
                    }
                }
                assertEquals(color.getRGB(), box.getRGB(7, 7));
            }
        }
        // Sorting makes the check independent of label order; the system player must have no
        // label.
        java.util.Collections.sort(names);
        assertEquals("[Alice, Bob]", names.toString());

        BufferedImage image = new BufferedImage(700, 600, BufferedImage.TYPE_INT_RGB);
        map.paint(image.createGraphics());
        // Each record takes four lines: the name, the x coordinates, the y coordinates, and a
        // fourth line that the loop skips.
        Scanner coords = new Scanner(getClass().getResourceAsStream("/shared/countryCoords.txt"));
        int countries = 0;
        while (coords.hasNextLine()) {
            String name = coords.nextLine();
            Scanner xs = new Scanner(coords.nextLine());
            Scanner ys = new Scanner(coords.nextLine());
            coords.nextLine();
            GeneralPath path = new GeneralPath();
            path.moveTo(xs.nextInt(), ys.nextInt());
            while (xs.hasNextInt()) {
                path.lineTo(xs.nextInt(), ys.nextInt());
            }
            Country country = clients[1].getCountries().get(name);
            int inside = 0;
            int owners = 0;
            java.awt.Rectangle r = path.getBounds();
            for (int x = r.x; x < r.x + r.width; x++) {
                for (int y = r.y; y < r.y + r.height; y++) {
                    // A pixel counts only if the 4-by-4 square around it lies wholly inside the
                    // outline, which leaves out border pixels.
                    if (path.contains(x - 2, y - 2, 4, 4)) {
                        inside++;
                        if (image.getRGB(x, y) == country.getOwner().getColor().getRGB()) {
                            owners++;
                        }
                    }
                }
            }
            // At least 90% of the counted pixels must show the owner's colour; 950 of 1000 gives
            // 0.95 and passes. No counted pixel gives 0/0, NaN, which fails.
            assertEquals(name, 1.0, owners / (double) inside, 0.1);
            countries++;
        }
        assertEquals(30, countries);
    }
}
