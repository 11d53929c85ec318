import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen mode opened from the terminal menu: find the hidden one of eight cells. Left and
 * right move the cursor; select tries the cell under it, and a wrong cell costs one of the
 * tries. Finding the cell or running out of tries leaves the mode. frame counts frames and
 * blinks the cursor.
 */
public final class ConsoleGame {

    static byte cursor;
    static byte tries;
    static byte frame;

    /** The hidden cell, picked again by each hide. */
    private static byte code;
    private static final Random random = new Random();

    static void hide() {
        code = (byte) random.nextInt(8);
    }

    static void tick() {
        frame = (byte) (frame + 1 & 15);
    }

    static void moveCursor(boolean left) {
        if (left ? cursor > 0 : cursor < 7)
            cursor += left ? -1 : 1;
    }

    static void select() {
        if (cursor == code || --tries <= 0)
            GameScreen.consoleGameActive = false;
    }

    /** Tries left as squares at the top; the cells in a row, the cursor's filled while frame < 8. */
    static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0x00C000);
        for (int i = 0; i < tries; i++)
            g.fillRect(8 + i * 12, 8, 8, 8);
        for (int i = 0; i < 8; i++) {
            if (i == cursor && frame < 8)
                g.fillRect(8 + i * 20, 100, 18, 18);
            else
                g.drawRect(8 + i * 20, 100, 17, 17);
        }
    }
}
