/*
 * Drives ConsoleGame's static state directly and reads the result back by painting into a Graphics
 * stub that only records filled squares. The test moves the cursor one cell at a time and selects
 * each cell until a select clears GameScreen.consoleGameActive, checking that every select costs
 * one try. It then checks that the cursor disappears after eight ticks, and that with one try left
 * a wrong cell also ends the mode.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class ConsoleGameTest {

    /** Counts the filled squares: tries (y 8) and the cursor cell (y 100, x 8 + 20 * cell). */
    static class Screen extends Graphics {
        int tries, cursor = -1;
        public void setColor(int c) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void fillRect(int x, int y, int w, int h) {
            if (y == 8) tries++;
            // (x - 8) / 20 reverses x = 8 + 20 * cell, so x 48 gives cell 2.
            if (y == 100) cursor = (x - 8) / 20;
        }
    }

    static Screen paint() {
        Screen s = new Screen();
        ConsoleGame.paint(s);
        return s;
    }

    @Test
    public void keysMoveTheCursorAndSelectSpendsTriesUntilFound() {
        GameScreen.consoleGameActive = true;
        ConsoleGame.cursor = 0;
        ConsoleGame.tries = 8;
        ConsoleGame.hide();
        ConsoleGame.frame = 0;
        ConsoleGame.moveCursor(true);
        assertEquals(0, paint().cursor);
        int cell = 0;
        for (; GameScreen.consoleGameActive; cell++) {
            assertEquals(cell, paint().cursor);
            assertEquals(8 - cell, paint().tries);
            ConsoleGame.select();
            ConsoleGame.moveCursor(false);
        }
        // The loop's cell++ still runs after the select that ended the mode, so the found cell is
        // one less.
        int found = cell - 1;
        for (int i = 0; i < 8; i++)
            ConsoleGame.tick();
        assertEquals(-1, paint().cursor); // the cursor blinks
        // one try left: a wrong cell ends the mode too
        GameScreen.consoleGameActive = true;
        ConsoleGame.tries = 1;
        // Any cell other than the found one makes this a wrong pick.
        ConsoleGame.cursor = (byte) (found == 0 ? 1 : 0);
        ConsoleGame.select();
        assertFalse(GameScreen.consoleGameActive);
        assertEquals(0, paint().tries);
    }
}
