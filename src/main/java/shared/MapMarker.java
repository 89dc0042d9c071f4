/*
 * A tool for tracing country outlines on the map image. It paints the map picture and, through an
 * inner mouse listener, records left-click coordinates between two right-clicks. The first
 * right-click asks for a country name on the console and starts recording. The second appends the
 * name, the x values, the y values and their mean point to a coordinates text file. The recording
 * state lives in the single listener the constructor registers.
 */
package shared;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class MapMarker extends Component {


    public MapMarker() {
        // Register the recording listener once, not on every repaint
        this.addMouseListener(new MapMouseListener());
    }


    public void update()
    {
        this.repaint();
    }

    /**
     * Reads the image from disk on each paint and draws it unscaled at the top-left corner. The
     * relative path is resolved against the working directory. A missing or unreadable file only
     * prints to stderr, leaving the area unpainted.
     */
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Dimension d = this.getSize();

        try {
            BufferedImage img = ImageIO.read(new File("src/graphics/world.png"));
            g2.drawImage(img, 0, 0, null);
        } catch (IOException ex) {
            System.err.println ("Cannot paint!");
            System.err.println(ex.getMessage());
        }

    }

    /**
     * The window's JPanel uses this fixed 700 by 600 size to lay out the component.
     */
    @Override
    public Dimension getPreferredSize () {
        return new Dimension(700, 600);
    }


    private class MapMouseListener implements MouseListener {

        /**
         * True between the first and second right-click; left-clicks are stored only while it is
         * set.
         */
        boolean recording = false;
        String name;
        /**
         * x and y grow in step, one entry each per recorded left-click, so index i in both lists
         * is the same point.
         */
        ArrayList<Integer> x = new ArrayList<Integer>();
        ArrayList<Integer> y = new ArrayList<Integer>();


        protected MapMouseListener() {

        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                if (!recording) {

                    Scanner scanner = new Scanner(System.in);
                    System.out.print("Enter country name: ");
                    name = scanner.nextLine();
                    System.out.println("");

                    // Clears the points of the previous country, so each record holds only the
                    // points clicked for the current name.
                    x.clear();
                    y.clear();

                    System.out.println("Recording");
                    recording = true;
                }
                else {

                    recording = false;

                    try {
                        // The true flag opens the file in append mode, so each saved country
                        // follows earlier records instead of replacing them.
                        BufferedWriter out = new BufferedWriter(new FileWriter("src/main/resources/shared/countryCoords.txt", true));
                        // Each record is four lines: the name, the space-separated x values, the y
                        // values, and the mean x and y.
                        out.append(name);
                        out.newLine();

                        StringBuilder x_str = new StringBuilder();
                        StringBuilder y_str = new StringBuilder();
                        // Integer sums and integer division truncate the mean. For example, points
                        // (10,20) and (13,30) give sums 23 and 50, written as "11 25".
                        int x_sum = 0;
                        int y_sum = 0;

                        for (int i = 0; i < x.size(); i++) {
                            x_str.append(x.get(i) + " ");
                            y_str.append(y.get(i) + " ");
                            x_sum += x.get(i);
                            y_sum += y.get(i);
                        }

                        out.append(x_str.toString());
                        out.newLine();
                        out.append(y_str.toString());
                        out.newLine();
                        // The troop label sits at the mean of the points
                        out.append(x_sum / x.size() + " " + y_sum / y.size());
                        out.newLine();

                        out.flush();
                        out.close();
                        System.out.println("Saved file");

                    } catch (IOException ex) {
                        System.err.println("Could not write to file. " + ex.getMessage());
                    }

                }
            }else if(e.getButton() == MouseEvent.BUTTON1) {
                if (recording) {
                    x.add(e.getX());
                    y.add(e.getY());
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The press, release, enter and exit handlers only log to the console; recording
            // depends solely on mouseClicked.
            System.out.println("Pressed");
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            System.out.println("Released");
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            System.out.println("Entered");
        }

        @Override
        public void mouseExited(MouseEvent e) {
            System.out.println("Exited");
        }
    }

}
