import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen mode opened from the terminal menu: find the hidden one of eight cells. Left and
 * right move the cursor m_xB; select tries the cell under it, and a wrong cell costs one of the
 * m_mB tries. Finding the cell or running out of tries leaves the mode. m_lB counts frames and
 * blinks the cursor.
 */
public final class b {

    static byte m_xB;
    static byte m_mB;
    static byte m_lB;

    /** The hidden cell, picked again by each _cV. */
    private static byte code;
    private static final Random random = new Random();

    static void _cV() {
        code = (byte) random.nextInt(8);
    }

    static void _dV() {
        m_lB = (byte) (m_lB + 1 & 15);
    }

    static void _aZV(boolean left) {
        if (left ? m_xB > 0 : m_xB < 7)
            m_xB += left ? -1 : 1;
    }

    static void _bV() {
        if (m_xB == code || --m_mB <= 0)
            GameScreen.secondaryMode = false;
    }

    /** Tries left as squares at the top; the cells in a row, the cursor's filled while m_lB < 8. */
    static void _bcGraphicsV(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0x00C000);
        for (int i = 0; i < m_mB; i++)
            g.fillRect(8 + i * 12, 8, 8, 8);
        for (int i = 0; i < 8; i++) {
            if (i == m_xB && m_lB < 8)
                g.fillRect(8 + i * 20, 100, 18, 18);
            else
                g.drawRect(8 + i * 20, 100, 17, 17);
        }
    }
}
