import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class BTest {

    /** Counts the filled squares: tries (y 8) and the cursor cell (y 100, x 8 + 20 * cell). */
    static class Screen extends Graphics {
        int tries, cursor = -1;
        public void setColor(int c) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void fillRect(int x, int y, int w, int h) {
            if (y == 8) tries++;
            if (y == 100) cursor = (x - 8) / 20;
        }
    }

    static Screen paint() {
        Screen s = new Screen();
        b.paint(s);
        return s;
    }

    @Test
    public void keysMoveTheCursorAndSelectSpendsTriesUntilFound() {
        GameScreen.secondaryMode = true;
        b.cursor = 0;
        b.tries = 8;
        b.hide();
        b.frame = 0;
        b.moveCursor(true);
        assertEquals(0, paint().cursor);
        int cell = 0;
        for (; GameScreen.secondaryMode; cell++) {
            assertEquals(cell, paint().cursor);
            assertEquals(8 - cell, paint().tries);
            b.select();
            b.moveCursor(false);
        }
        int found = cell - 1;
        for (int i = 0; i < 8; i++)
            b.tick();
        assertEquals(-1, paint().cursor); // the cursor blinks
        // one try left: a wrong cell ends the mode too
        GameScreen.secondaryMode = true;
        b.tries = 1;
        b.cursor = (byte) (found == 0 ? 1 : 0);
        b.select();
        assertFalse(GameScreen.secondaryMode);
        assertEquals(0, paint().tries);
    }
}
