/*
 * Standalone launcher that shows a MapMarker inside an applet panel in an 800 by 700 frame.
 */
package shared;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MapMarkerWindow extends JApplet {

    MapMarker mapMarker;

    public MapMarkerWindow (MapMarker megaMap) {
        mapMarker = megaMap;
    }

    @Override
    public void start () {
        initComponents();
    }

    public void initComponents () {
        this.setLayout(new BorderLayout());

        JPanel p = new JPanel();
        this.add("Center",p);
        p.add("Center",mapMarker);

    }

    public static void main (String args[]) {

        JFrame f = new JFrame("MapMarker");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        f.setSize(800, 700);

        JApplet ap = new MapMarkerWindow(new MapMarker());
        // init and start are called by hand because no applet container runs this lifecycle here;
        // start is what adds the map to the layout.
        ap.init();
        ap.start();
        f.add("Center", ap);
        f.setVisible(true);
    }

}
