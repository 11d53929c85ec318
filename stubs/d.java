import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside overlay component that the game consults each frame, key and paint.
 * Its callers do not tell whether it is an advertising, licence or try-and-buy component. It
 * takes nothing: no key, no paint, no frame; it never asks the game to quit and leaves the
 * enabling flag as it is given, so the game runs as on a phone without the component.
 */
public final class d {
    static d _acrcncd(GameScreen canvas, BitmapFont font) {
        return null;
    }

    static boolean _cZZ(boolean enabled) {
        return enabled;
    }

    static boolean _bZ() {
        return false;
    }

    static boolean _aZZ(boolean menuShown) {
        return false;
    }

    static boolean _nZ() {
        return false;
    }

    static boolean _jZ() {
        return false;
    }

    static boolean _aIZ(int key) {
        return false;
    }

    static boolean _bIZ(int key) {
        return false;
    }

    static boolean _acGraphicsZ(Graphics graphics) {
        return false;
    }

    static void _iV() {
    }
}
