package client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small box filled with a player's color, shown beside its name.
 */
public class PlayerColorBox implements Icon {

    /**
     * Width and height of the square box, in pixels.
     */
    private static final int SIZE = 14;

    private Color color;

    /**
     * Constructs the box.
     *
     * @param color the player's color
     */
    public PlayerColorBox(Color color) {
        this.color = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, SIZE, SIZE);
        g.setColor(Color.BLACK);
        // drawRect covers one pixel more than its width and height, so SIZE - 1 keeps the black
        // outline on the edge of the 14-pixel fill.
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
