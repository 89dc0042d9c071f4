package shared;

import java.awt.Color;

/**
 * A participant of the game, known by its name and shown in its color.
 */
public class Player {

    private static final Player SYSTEM = new Player("system");

    static {
        // This block runs after SYSTEM is built, because static initializers run in textual order,
        // so the system player has its color as soon as the class loads.
        SYSTEM.setColor(Color.LIGHT_GRAY);
    }

    private String name;
    /**
     * Null until setColor is called.
     */
    private Color color;

    /**
     * Constructs a player.
     *
     * @param name the player's name
     */
    public Player(String name) {
        this.name = name;
    }

    /**
     * Returns the system player, the one owner of all unowned countries.
     *
     * @return the system player
     */
    public static Player getSystem() {
        return SYSTEM;
    }

    /**
     * @return the player's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the player's color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @param color the color the player is shown in
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the player's name
     */
    @Override
    public String toString() {
        return name;
    }
}
