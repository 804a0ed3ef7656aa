/*
 * Starts the MIDlet in the headless emulator and checks that its canvas is the current display,
 * that the game is on the title with no world loaded, and that painting the title colours the
 * pixel at (45, 50).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.MainMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletStartsOnTheTitleMenu() {
        Emulator.start();
        assertSame(MainMidlet.canvas, Display.getDisplay(MainMidlet.instance).getCurrent());
        assertEquals(GameCanvas.TITLE, GameCanvas.mode);
        assertFalse(World.isLoaded);
        GameCanvas.paint(Image.createImage(240, 320).getGraphics());
        int[] pixel = new int[1];
        GameCanvas.offscreen.getRGB(pixel, 0, 1, 45, 50, 1, 1);
        // the title frame of /data/ui is drawn
        assertEquals(0x553322, pixel[0] & 0xFFFFFF);
    }
}
