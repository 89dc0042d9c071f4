package shared;

import java.util.ArrayList;

/**
 * A country of the map, with its owner, its troops and its neighbours.
 */
public class Country {

    private String name;
    private Player owner;
    /**
     * Zero until setTroops is called.
     */
    private int troops;
    private ArrayList<String> neighbors;

    /**
     * Constructs a country owned by a player.
     *
     * @param name the country's name
     * @param owner the country's owner
     */
    public Country(String name, Player owner) {
        // This constructor starts with an empty neighbour list, so hasNeighbor is false until
        // names are added to it.
        this(name, new ArrayList<String>());
        this.owner = owner;
    }

    /**
     * Constructs a country with its neighbours.
     *
     * @param name the country's name
     * @param neighbors the names of the neighbouring countries
     */
    public Country(String name, ArrayList<String> neighbors) {
        this.name = name;
        // The list is stored, not copied, so changes made by the caller or through getNeighbors
        // show up here.
        this.neighbors = neighbors;
    }

    /**
     * @return the country's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the country's owner
     */
    public Player getOwner() {
        return owner;
    }

    /**
     * @param owner the country's new owner
     */
    public void setOwner(Player owner) {
        this.owner = owner;
    }

    /**
     * @return the number of troops in the country
     */
    public int getTroops() {
        return troops;
    }

    /**
     * @param troops the new number of troops in the country
     */
    public void setTroops(int troops) {
        this.troops = troops;
    }

    /**
     * @return the names of the neighbouring countries
     */
    public ArrayList<String> getNeighbors() {
        return neighbors;
    }

    /**
     * Tells whether a country is a neighbour of this one.
     *
     * @param country the other country
     * @return true if the country is a neighbour
     */
    public boolean hasNeighbor(Country country) {
        // Neighbours are matched by name, so any Country with the same name counts, and a null
        // country throws.
        return neighbors.contains(country.getName());
    }

    /**
     * @return the country's name
     */
    @Override
    public String toString() {
        return name;
    }
}
