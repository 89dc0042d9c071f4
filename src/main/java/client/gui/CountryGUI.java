package client.gui;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the map image for a country.
 */
public class CountryGUI {

    private String name;
    private Point troopsPos;
    private GeneralPath path;

    /**
     * Constructs a representation. If X and Y lists contain a
     * polygon, a closed path will be created.
     *
     * @param borderX list with X coordinates relative to 0x0 of parent
     * @param borderY list with Y coordinates relative to 0x0 of parent
     */
    public CountryGUI(String name, List<Integer> borderX, List<Integer> borderY, int troopsX, int troopsY) {
        // Coordinates are paired by index. Extra values in the longer list are ignored, and an
        // empty list makes the first next() throw NoSuchElementException.
        this.name = name;
        this.troopsPos = new Point(troopsX, troopsY);

        path = new GeneralPath();
        Iterator<Integer> itX = borderX.iterator();
        Iterator<Integer> itY = borderY.iterator();

        path.moveTo(itX.next(), itY.next());
        while(itX.hasNext() && itY.hasNext()) {
            path.lineTo(itX.next(), itY.next());
        }
        // Closing joins the last point back to the first, so the first point need not be repeated.
        path.closePath();
    }

    public String getName() {
        return name;
    }

    public Point getTroopsPos() {
        return troopsPos;
    }

    public GeneralPath getPath() {
        return path;
    }
            
    /**
     * Equality is by name only; path and troop position are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CountryGUI other = (CountryGUI) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }
}
