/*
 * Traces a square on a MapMarker and checks that its record is appended to the real
 * countryCoords.txt. The file's bytes are saved first and written back in finally, and System.in
 * supplies the country's name.
 */
package shared;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * J8: a country traced on the map marker is recorded where and as the map reads it.
 */
public class MapMarkerTest {

    /**
     * Dispatches a single click with the given button straight to the marker's listeners.
     */
    private void click(MapMarker marker, int button, int x, int y) {
        marker.dispatchEvent(new MouseEvent(marker, MouseEvent.MOUSE_CLICKED,
                0, 0, x, y, 1, false, button));
    }

    @Test
    public void aTracedCountryIsAppendedInTheMapsFormat() throws Exception {
        Path file = Paths.get("src/main/resources/shared/countryCoords.txt");
        byte[] shipped = Files.readAllBytes(file);
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream("New Belgium\n".getBytes()));
        try {
            MapMarker marker = new MapMarker();
            // The four left clicks between the two right clicks give the corners, written as a
            // line of x values and a line of y values, each value followed by a space.
            click(marker, MouseEvent.BUTTON3, 0, 0);
            click(marker, MouseEvent.BUTTON1, 10, 20);
            click(marker, MouseEvent.BUTTON1, 50, 20);
            click(marker, MouseEvent.BUTTON1, 50, 60);
            click(marker, MouseEvent.BUTTON1, 10, 60);
            click(marker, MouseEvent.BUTTON3, 0, 0);

            assertEquals(new String(shipped) + "New Belgium\n10 50 50 10 \n20 20 60 60 \n30 40\n",
                    new String(Files.readAllBytes(file)));
        } finally {
            System.setIn(in);
            Files.write(file, shipped);
        }
    }
}
