/*
 * Runs a blocking full-screen overlay for an online score feature: a letter or digit grid where
 * the player types a name, a scrolling list showing the local score table or the server reply, and
 * a message screen for errors. The static key callbacks store a pending key, runLoop polls it and
 * passes it through onFrame to the grid or list handler, and repaintAndStep repaints the canvas
 * and advances the list scroll; paint is the static drawing entry point and only draws while
 * isReady holds. A submitted name goes out as an XOR-keyed hex query built from configStrings and
 * labels, and the reply is decoded and classified. On success the name is kept in a 64-byte slot
 * of a single-record store. getInstance must succeed before showOnlineScreen or showScoreTable,
 * which block until resetState clears running.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class NameEntry {

    /**
     * Name typed on the grid; handleCursorKey appends to it or trims it, and onConfirm sends it.
     */
    private static String enteredName = "";

    /**
     * Gates the static paint and key callbacks through isReady and keeps runLoop going; resetState
     * clears it to close the screen, while repaintAndStep and fetchDecoded set it briefly and
     * restore it.
     */
    private static boolean running = false;

    /**
     * Server reply with '/' turned into '\r', appended under the saved name by buildSaveText in
     * online mode.
     */
    private static String replyText;

    private static int screenWidth, screenHeight;
    private static int centerX, centerY;

    /**
     * Key handoff between the static callbacks and runLoop. pendingKey is the key to process (0
     * for none), and keyHandled marks that handlePendingKey has seen it. releasedBeforeHandled
     * records a release that came first, so the key is still processed once. newPress tells
     * runLoop to use the longer first-repeat delay.
     */
    private static int lastKey;
    private static int pendingKey;
    private static boolean keyHandled = false;
    private static boolean releasedBeforeHandled = false;
    private static boolean newPress = false;

    private static GameScreen repaintCanvas;
    
    /**
     * Name of the record store holding the single 256-byte record that readSlot and writeSlot work
     * on.
     */
    private static String recordName = "rnms";
    private static BitmapFont titleFont, bodyFont, listFont;
    private static GameScreen screenCanvas;
    private BitmapFont activeFont;
    private String message;
    private String prompt;
    private String[] items;
    /**
     * Up to two item indices whose extracted name equals the saved name, ascending, with -1 in
     * unused entries; paintList draws a white bar behind these rows.
     */
    private int[] highlightIdx;
    /**
     * firstItem is the first item index paintList draws; scrollOffset is the scrolled distance in
     * pixels, where 0 puts the first line just below the list region.
     */
    private int firstItem;
    private int scrollOffset;
    private int scrollBarWidth;
    private int scrollGap;
    /**
     * Per-frame scroll speeds derived from the measured frame time in repaintAndStep: slowStep for
     * auto-scroll, fastStep while up or down is held.
     */
    private int slowStep;
    private int fastStep;
    private int minBarHeight;
    private int barHeight;
    private int barTrack;
    private int listPadding;
    /**
     * Set by paintList once scrolling has passed every item, which makes repaintAndStep restart
     * from offset 0 so the list loops.
     */
    private boolean scrolledPastEnd;
    private boolean scrollingUp;
    private boolean scrollingDown;
    /**
     * Reverses the opening animation in paintList so the band shrinks instead of growing.
     */
    private boolean scrollBackward;
    private boolean inputPending;
    private boolean frameReady;
    /**
     * In digit mode the space cell adds nothing to the name.
     */
    private boolean digitMode;
    private int initialCode;
    private int scrollIndex;
    /**
     * Characters shown in the grid, in order; grid index charSet.length is a space and the next
     * index is the delete cell.
     */
    private char[] charSet;
    private Image backgroundImage;

    /**
     * Vertical band for the list, set by setRegion: a positive height limits it, 0 hides the list,
     * and a negative height (the default) uses the full screen height.
     */
    private static int regionY = 0;
    private static int regionHeight = -100;

    private final static int SCROLL_PIXELS_DEFAULT = 1;
    /**
     * Current scroll speed in pixels per frame; repaintAndStep moves it at most 1 per frame toward
     * its target, so scrolling eases in and out.
     */
    private int scrollSpeed;

    /**
     * Single cached instance used by the static entry points; getInstance sets it, and sets it to
     * null when configuration failed to load.
     */
    private static NameEntry instance;

    /**
     * Tables loaded by loadConfig. configStrings holds the URL pieces (0 to 6), the letter set
     * (7), key digits for the outgoing and incoming cipher (8) and the digit set (9). labels holds
     * per-slot query values (0), reply prefixes (1 and 2), messages (4 and 5), screen texts (6)
     * and per-slot headers (7).
     */
    private static String[] configStrings;
    private static String[][] labels;

    /**
     * Select the screen that paint and handlePendingKey serve: listMode for the scrolling text,
     * gridMode for name entry; paint draws both if both are set.
     */
    private boolean listMode;
    private boolean gridMode;
    private boolean active;

    private int cursorRow;
    private int cursorCol;
    private int gridCols, gridRows;
    private int contentWidth, contentHeight;
    /**
     * Index range of charSet entries in the grid; setupGrid sets them to 0 and charSet.length - 1.
     */
    private int minChar, maxChar;
    /**
     * Extra cells after the character set: the space and the delete cell.
     */
    private int spareSlots;
    /**
     * Selects the list content: 8 builds the score table or the server result, 9 shows the message
     * text, and other values give no items.
     */
    private int screenType;
    /**
     * Key delays counted in 3 ms ticks of runLoop's wait: pressWait after a new press, repeatWait
     * between repeats, and holdWait the budget left for the current wait.
     */
    private static long holdWait;
    private static long pressWait;
    private static long repeatWait;

    /**
     * Cached copy of the stored record: bytes 64 to 255 hold three 64-byte, zero-terminated name
     * slots at 64 + slot * 64.
     */
    private static byte[] recordBuffer;

    /**
     * True while fetchDecoded waits on the network; paint then shows only the loading screen.
     */
    private boolean downloading = false;
    /**
     * Whether the list and submitName deal with the server: set by refreshSaved and onConfirm,
     * cleared by showScoreTable.
     */
    private boolean onlineMode;

    /**
     * Cached result of supportsAlpha: -1 not yet probed, 0 no, 1 yes.
     */
    private static int alphaSupport = -1;
    /**
     * Pixels of the opening animation still to run; loadItems sets it to centerY, and paintList
     * shrinks it each frame before any text is shown.
     */
    private int transitionLeft;

    /**
     * Lets a release count only after a press was accepted while the screen ran.
     */
    private static boolean keyAccepted = false;

    final int actualScrollSpeed; // unused

    static {
        // 256 bytes holds the 64-byte head plus three 64-byte name slots.
        recordBuffer = new byte[256];
        recordName = "rnms";
        // At 3 ms per tick, pressWait 70 is about 210 ms and repeatWait 20 about 60 ms.
        holdWait = (byte) 7;
        pressWait = (byte) 70;
        repeatWait = (byte) 20;
    }

    /**
     * Stores the canvas and font in the shared statics, takes the screen size from the canvas and
     * loads the config tables; setupGrid replaces the grid fields set here before gridMode is ever
     * turned on.
     */
    public NameEntry(GameScreen canvas, BitmapFont font) {
        gridMode = false;
        digitMode = false;
        contentWidth = screenWidth / 2;
        contentHeight = screenHeight / 2;
        gridCols = 6;
        gridRows = 5;
        spareSlots = 2;
        active = true;
        initialCode = 23;

        onlineMode = false;
        scrollBackward = false;
        scrollGap = SCROLL_PIXELS_DEFAULT;
        scrollIndex = 0;
        scrollBarWidth = 3;
        listPadding = 4;

        actualScrollSpeed = SCROLL_PIXELS_DEFAULT;
        firstItem = 1;
        scrolledPastEnd = false;
        minBarHeight = 2;
        barHeight = 100;
        barTrack = 100;
        scrollingUp = false;
        scrollingDown = false;

        screenCanvas = canvas;
        repaintCanvas = canvas;
        titleFont = font;
        listFont = font;
        bodyFont = font;
        screenWidth = screenCanvas.getWidth();
        screenHeight = screenCanvas.getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        loadConfig();
    }

    // ─── Networking & Crypto ──────────────────────────────────────────────────

    /**
     * Downloads bytes from a URL. Returns null on error.
     */
    static byte[] downloadBytes(String url) {
        // Reads one byte at a time into a buffer that grows by 1024 each time it fills (2048, then
        // 3072, then 4096), then copies out exactly count bytes; any exception, including a failed
        // open, makes the result null.
        int count = 0;
        byte[] buf = new byte[2048];
        try {
            HttpConnection conn = (HttpConnection) Connector.open(url, javax.microedition.io.Connector.READ, true);
            InputStream in = conn.openInputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                buf[count] = (byte) ch;
                ++count;
                if (count >= buf.length) {
                    byte[] old = buf;
                    buf = new byte[buf.length + 1024];
                    System.arraycopy(old, 0, buf, 0, old.length);
                }
            }
            in.close();
            conn.close();
            byte[] result = new byte[count];
            System.arraycopy(buf, 0, result, 0, count);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends a hex-encoded query to the score server and decodes the reply
     * (Cyrillic bytes, hex-encoded replies are decoded as well).
     */
    private final String fetchDecoded(String query, boolean flag, int checksum) {

        // configStrings 0 to 6 supply the base URL, two alternative separators chosen by flag, and
        // the fixed pieces placed around the query, the checksum and the slot value.
        String base = configStrings[0];
        String sep = configStrings[1];
        if (flag) {
            sep = configStrings[2];
        }
        String tail = configStrings[3];
        String param = configStrings[4];
        String amp = configStrings[5];
        String eq = configStrings[6];

        // Everything after the base is encoded by encodeHex: the separator, the number 10, then
        // the pieces joined with eq, ending with labels[0] for the current slot, so nameSlot must
        // be at least 1.
        query = new StringBuffer().append(base)
                .append(encodeHex(new StringBuffer().append(sep).append(10).append(eq).append(tail)
                .append(query).append(eq).append(param).append(checksum).append(eq).append(amp)
                .append(labels[0][GameScreen.nameSlot - 1]).toString())).toString();
        // downloading makes paint show the wait screen, and running is forced true so isReady lets
        // that screen be painted; both are restored on success and on failure.
        downloading = true;
        flag = running;
        running = true;
        try {
            byte[] data = downloadBytes(query);
            downloading = false;
            running = flag;
            // A null download throws here and reaches the catch, which returns null. Bytes are
            // mapped as in readSlot: 0 to 191 stay as they are and 192 to 255 are shifted by 848,
            // so 200 becomes 1048.
            char[] chars = new char[data.length];
            int i;
            for (i = 0; i < chars.length; i++) {
                int v = data[i];
                if (v < 0) {
                    v += 256;
                }
                if (v >= 192) {
                    v += 848;
                }
                chars[i] = (char) v;
            }
            sep = new String(chars);
            // The reply is decoded as hex unless some letter g to z (either case) or a space
            // appears. Other characters leave the verdict unchanged, so a reply of only digits and
            // punctuation also goes through hexToText, and an empty reply yields an empty string.
            boolean plain = true;
            for (i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F') {
                    plain = true;
                } else if (c > 'f' && c <= 'z' || c > 'F' && c <= 'Z' || c == ' ') {
                    plain = false;
                    break;
                }
            }
            if (plain) {
                sep = hexToText(sep);
            }
            return sep;
        } catch (Exception e) {
            downloading = false;
            running = flag;
            return null;
        }
    }

    /**
     * Sums the first ten table values as a checksum and sends the query.
     */
    private final String fetchWithChecksum(String query, boolean flag) {
        // A score lookup that throws counts as 0; scores of 100 and 50 with eight zeros send
        // checksum 150.
        int[] parts = new int[10];
        int sum = 0;
        for (int i = 0; i < parts.length; i++) {
            try {
                parts[i] = GameScreen.levelScore(i);
            } catch (Exception e) {
            }
            sum += parts[i];
        }
        return fetchDecoded(query, flag, sum);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Compares two strings character by character.
     */
    private final boolean equalsChars(String first, String second) {
        // Two nulls count as equal; a single null counts as different.
        if (first != null && second != null) {
            if (first.length() != second.length()) {
                return false;
            }
            for (int i = 0; i < first.length(); i++) {
                if (first.charAt(i) != second.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return first == null && second == null;
    }

    /**
     * loadCharSet: Loads char buffer from string.
     */
    private final void loadCharSet(String str) {
        // A null string keeps the previous charSet.
        if (str != null) {
            int n = str.length();
            charSet = new char[n];
            for (n = 0; n < str.length(); n++) {
                charSet[n] = str.charAt(n);
            }
        }
    }

    public static NameEntry getInstance(GameScreen canvas, BitmapFont font) {
        // Returns the cached instance once a canvas has been stored. Otherwise it builds one, and
        // if loadConfig left either table null it stores and returns null, so the next call tries
        // again.
        if (instance != null && screenCanvas != null) {
            return instance;
        }
        NameEntry created = new NameEntry(canvas, font);
        if (configStrings == null || labels == null) {
            created = null;
        }
        instance = created;
        return created;
    }

    /**
     * loadConfig: Loads the config strings and label tables.
     */
    private final void loadConfig() {
        // Only missing tables are loaded; any failure clears both, which getInstance reports as
        // null.
        try {
            if (configStrings == null) {
                configStrings = Resources.instance.wrapText(Resources.instance.readText("rcd"),
                        bodyFont, 10000, false);
            }
            if (labels == null) {
                labels = Resources.instance.splitRecords("rcd1");
            }
        } catch (Exception e) {
            configStrings = null;
            labels = (String[][]) null;
        }
    }

    /**
     * Builds the high score table text, or the result text for a saved name.
     */
    final String buildSaveText() {

        // Lines are separated by '\r'; a leading '|' marks a line that paintList centers, used
        // here for the title from labels[6][4] and for the header.
        String text = new StringBuffer().append("\r|").append(labels[6][4]).append('\r').toString();
        text = new StringBuffer().append(text).append('\r').toString();
        String header = "";
        try {
            // The header comes from labels[7] at index nameSlot and is cut before its first digit
            // at position 2 or later, so "AB12CD" becomes "AB"; any lookup failure leaves it
            // empty.
            if (labels.length > 7 && labels[7] != null && labels[7].length > 0 && labels[7][0] != null) {
                header = new String(labels[7][GameScreen.nameSlot]);
                if (header.length() > 2) {
                    for (int k = 2; k < header.length(); k++) {
                        if (header.charAt(k) >= '0' && header.charAt(k) <= '9') {
                            header = header.substring(0, k);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        text = new StringBuffer().append(text).append("|").append(header).append('\r').append('\r').toString();
        // In online mode the body is the saved name as a centered line, followed by the server
        // reply.
        if (onlineMode) {
            return new StringBuffer().append(text).append("|").append(readSavedSlot()).append('\r').append('\r')
                    .append(replyText).toString();
        }
        // Names must end before the score column: paintRow with null graphics returns the x where
        // the five digit cells start, less the padding and two spaces; if that fails, half the
        // screen width is used.
        int maxW = centerX;
        try {
            maxW = paintRow(null, listFont, "", 0, 0) - listPadding;
            maxW -= listFont.measureString("  ");
        } catch (Exception e) {
        }

        int widthLimit = maxW - listFont.measureString("...");

        int[] codes = new int[GameScreen.getLevelScoreCount()];
        String[] names = new String[codes.length];
        int j;
        for (j = 0; j < codes.length; j++) {
            try {
                names[j] = GameScreen.levelName(j);
            } catch (Exception e) {
            }
            if (names[j] != null) {
                int acc = 0;
                // A name that is too wide is cut at the first character where the running width
                // reaches widthLimit, and "..." is added, so the cut name with its dots fits maxW.
                if (listFont.measureString(names[j]) > maxW) {
                    for (int k = 0; k < names[j].length(); k++) {
                        acc += listFont.charAdvance(names[j].charAt(k));
                        if (acc >= widthLimit) {
                            names[j] = new StringBuffer().append(names[j].substring(0, k)).append("...").toString();
                            break;
                        }
                    }
                }
            }
            try {
                // Empty or missing names fall back to fallbackLevelName, then to "---".
                if (names[j] == null || names[j].length() <= 0) {
                    names[j] = GameScreen.fallbackLevelName(j);
                }
            } catch (Exception e) {
            }
            if (names[j] == null || names[j].length() <= 0) {
                names[j] = "---";
            }
            try {
                codes[j] = GameScreen.levelScore(j);
            } catch (Exception e) {
            }
        }
        for (int k = 0; k < codes.length; k++) {
            if (k >= 0) {
                String line = names[k];
                j = codes[k];
                // Scores are zero-padded to five digits, so 42 becomes "00042"; values of 10000 or
                // more are used as they are. The " *" marker tells paintRow where the fixed-width
                // digits start.
                String num = new StringBuffer().append("").append(j).toString();
                if (j < 10000) {
                    num = new StringBuffer().append("0").append(num).toString();
                }
                if (j < 1000) {
                    num = new StringBuffer().append("0").append(num).toString();
                }
                if (j < 100) {
                    num = new StringBuffer().append("0").append(num).toString();
                }
                if (j < 10) {
                    num = new StringBuffer().append("0").append(num).toString();
                }
                line = new StringBuffer().append(line).append(" *").append(num).toString();
                text = new StringBuffer().append(text).append(line).append('\r').toString();
                codes[k] = -1;
            }
        }
        return text;
    }

    /**
     * Reads a record from storage. Optionally writes the buffer if the record is missing.
     */
    static final byte[] readRecord(String name, byte[] buf, boolean writeIfMissing) {
        // Reads record 1 into buf only when the store holds exactly one record. Otherwise buf
        // keeps its contents and, with writeIfMissing, is stored as the new single record. The
        // same array is returned either way.
        boolean found = false;
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 1) {
                store.getRecord(1, buf, 0);
                found = true;
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        if (!found && writeIfMissing) {
            writeRecord(name, buf);
        }
        return buf;
    }

    static final byte[] readRecord(String name, byte[] buf) {
        return readRecord(name, buf, true);
    }

    /**
     * Replaces a record in storage.
     */
    static final void writeRecord(String name, byte[] buf) {
        // An existing record is replaced by deleting and recreating the store, so the store keeps
        // one record, which gets ID 1 in a fresh store as readRecord expects; errors are ignored.
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 1) {
                store.closeRecordStore();
                if (RecordStore.listRecordStores() != null) {
                    RecordStore.deleteRecordStore(name);
                }
                store = RecordStore.openRecordStore(name, true);
            }
            store.addRecord(buf, 0, buf.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // ─── Event Handling ───────────────────────────────────────────────────────

    /**
     * Submits the entered name to the server and shows the result.
     */
    private final void onConfirm() {
        // Sends the name with flag true, which selects configStrings[2] as the separator. Kind 0
        // saves the name in the current slot and shows the reply as list screen 8. Kind 1 shows
        // labels[4], and any other kind, including -1 for no reply, shows labels[5], both as
        // message screen 9.
        String name = enteredName;
        String decoded = fetchWithChecksum(name, true);
        int kind = classifyResponse(decoded);
        if (kind == 0) {
            writeSavedSlot(name);
            replyText = toCarriageReturns(decoded);
            onlineMode = true;
            screenType = 8;
            reloadItems();
            repaintAndStep();
        } else {
            if (kind == 1) {
                message = new StringBuffer().append('\r').append(labels[4][0]).toString();
            } else {
                message = new StringBuffer().append('\r').append(labels[5][0]).toString();
            }
            screenType = 9;
            reloadItems();
            repaintAndStep();
        }
    }

    /**
     * Stops the screen and clears list and key state.
     */
    private final void resetState() {
        // Clearing running ends runLoop, which is what closes the screen.
        running = false;
        items = null;
        listMode = false;
        pendingKey = 0;
        keyHandled = false;
        releasedBeforeHandled = false;
    }

    /**
     * Draws a diagonal-hatched rectangle fill.
     */
    static final void drawHatchedRect(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
        // Stands in for blending where supportsAlpha fails: the rectangle is covered with diagonal
        // lines two pixels apart, and alpha only has to be positive. The rectangle is intersected
        // with the current clip, drawn under that clip, and the old clip is restored.
        if (width <= 0 || height <= 0 || alpha <= 0) {
            return;
        }
        try {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();
            // With x = -5, width 20 and a clip starting at 0, width 15 is drawn from x 0.
            int drawX = x;
            int drawY = y;
            if (x < clipX) {
                width -= clipX - x;
                drawX = clipX;
            }
            if (y < clipY) {
                height -= clipY - y;
                drawY = clipY;
            }
            if (drawX + width > clipX + clipW) {
                width = clipX + clipW - drawX;
            }
            if (drawY + height > clipY + clipH) {
                height = clipY + clipH - drawY;
            }
            if (width > 0 && height > 0 && x >= -width) {
                graphics.setClip(drawX, drawY, width, height);
                int offX = 0;
                int offY = 0;
                // keep the pattern aligned when x and y differ in parity
                if (((x & 1) ^ (y & 1)) != 0) {
                    offX++;
                    offY++;
                }
                // len is the shorter side, so each 45-degree line stays inside the rectangle's
                // extent; the first loop starts lines along the top edge and the second along the
                // left edge.
                int len = width;
                if (width > height) {
                    len = height;
                }
                graphics.setColor(color);
                for (int k = x + offX; k < x + width; k += 2) {
                    graphics.drawLine(k, y, k + len, y + len);
                }
                for (int k = y + offY; k < y + height; k += 2) {
                    graphics.drawLine(x, k, x + len, k + len);
                }
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
        } catch (Exception e) {
        }
    }

    // ─── Retry ────────────────────────────────────────────────────────────────

    /**
     * Re-checks the saved name with the server, or opens name entry if none is saved.
     */
    private final void refreshSaved() {
        // Uses flag false, so configStrings[1] is the separator. With a saved name the server is
        // asked again: kind 0 shows the reply list, any other kind shows the message screen, and
        // kind 1 also erases the saved name. Without a saved name the letter grid opens.
        loadConfig();
        if (configStrings != null) {
            onlineMode = true;
            String saved = "";
            try {
                saved = readSavedSlot();
            } catch (Exception e) {
            }
            if (saved != null && saved.length() > 0) {
                saved = fetchWithChecksum(saved, false);
                int kind = classifyResponse(saved);
                if (kind != 0) {
                    if (kind == 1) {
                        message = new StringBuffer().append('\r').append(labels[4][0]).toString();
                    } else {
                        message = new StringBuffer().append('\r').append(labels[5][0]).toString();
                    }
                    screenType = 9;
                    reloadItems();
                    repaintAndStep();
                    if (kind == 1) {
                        writeSavedSlot("");
                    }
                    return;
                }
                replyText = toCarriageReturns(saved);
                onlineMode = true;
                screenType = 8;
                reloadItems();
                repaintAndStep();
            } else {
                setupDefault();
            }
        }
    }

    // ─── Utilities ────────────────────────────────────────────────────────────

    /**
     * hexToText: Converts hex-encoded string to text using XOR cipher.
     */
    static String hexToText(String hex) {
        // Reads two hex digits per output char, ignoring an odd trailing digit and counting
        // non-hex digits as 0. It then XORs with a key that starts at configStrings[8] char 2
        // minus '0' and grows by char 3 minus '0' per char. Without config the key starts at 0
        // with step 1, so "41" gives 65, 'A'.
        if (hex != null && hex.length() > 0) {
            char[] out = new char[hex.length() >> 1];
            byte key = 0;
            byte step = 1;
            try {
                key = (byte) (configStrings[8].charAt(2) - 48);
                step = (byte) (configStrings[8].charAt(3) - 48);
            } catch (Exception e) {
            }
            int pos = 0;
            for (int i = 0; i < out.length; i++) {
                char hi = hex.charAt(pos);
                pos++;
                char lo = hex.charAt(pos);
                pos++;
                int a = 0;
                if (hi >= '0' && hi <= '9') {
                    a = hi - 48;
                }
                if (hi >= 'a' && hi <= 'f') {
                    a = hi + 10 - 97;
                }
                if (hi >= 'A' && hi <= 'F') {
                    a = hi + 10 - 65;
                }
                int b = 0;
                if (lo >= '0' && lo <= '9') {
                    b = lo - 48;
                }
                if (lo >= 'a' && lo <= 'f') {
                    b = lo + 10 - 97;
                }
                if (lo >= 'A' && lo <= 'F') {
                    b = lo + 10 - 65;
                }
                b += a << 4;
                // The XOR works on the low 8 bits and the key wraps as a byte; results of 192 and
                // above get the same +848 shift as stored names.
                b = (byte) ((byte) b ^ key);
                if (b < 0) {
                    b += 256;
                }
                out[i] = (char) b;
                key += step;
                if (out[i] >= '\u00c0') {
                    out[i] = (char) ((out[i]) + 848);
                }
            }
            String result = new String(out);
            return result;
        }
        return "";
    }

    // ─── Name Entry Screen ────────────────────────────────────────────────────

    /**
     * charAtIndex: Returns the char at a grid index: ' ' just past the set, '<' (delete) after that.
     */
    private final char charAtIndex(int idx) {
        // Indices past the delete cell also return '<'.
        return idx < charSet.length ? charSet[idx] : idx == charSet.length ? ' ' : '<';
    }

    /**
     * submitName: Handles "enter name" action — submits or cancels.
     */
    private final void submitName() {
        // Leaves the grid: when online the name is sent, otherwise the whole screen closes.
        gridMode = false;
        pendingKey = 0;
        if (onlineMode) {
            onConfirm();
        } else {
            resetState();
        }
    }

    /**
     * paintGrid: Draws the alphabet/name-entry grid screen.
     */
    private final void paintGrid(Graphics graphics) {
        // paintBackground returns false, so on every grid frame the two soft-key labels from
        // labels[6] are drawn at the bottom corners.
        if (!paintBackground(graphics, 59, 57, true)) {
            int footerH = bodyFont.computeBaseOffset();

            try {
                String leftLabel = labels[6][3];
                String rightLabel = labels[6][2];
                bodyFont.drawString(graphics, rightLabel, 4, screenHeight - footerH - 3, 20);
                bodyFont.drawString(graphics, leftLabel,
                        screenWidth - activeFont.measureString(leftLabel) - 3, screenHeight - footerH - 3, 20);
            } catch (Exception e) {
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int gridAreaW = contentWidth;
        int gridAreaH = contentHeight;
        int charIdx = minChar;
        // The starting cell size is a wide glyph's width plus 1 and the line height plus 2, with
        // one more pixel of height on screens under 176 px tall; headerH reserves three lines and
        // 8 px above the grid.
        int cellW = activeFont.charAdvance('Щ');
        int cellH = activeFont.computeBaseOffset() - activeFont.ascentPadding + 2;
        cellW++;
        if (screenHeight < 176) {
            cellH++;
        }
        int headerH = cellH + cellH + cellH + 4 + 4;
        // Cells grow to share the area left after the header and footer evenly among the columns
        // and rows, but never shrink below the glyph size.
        gridAreaW = (gridAreaW - 8 - cellW) / gridCols;
        gridAreaH = (gridAreaH - headerH - cellH - 4 - cellH) / gridRows;
        int origCellH = cellH;
        if (cellW < gridAreaW) {
            cellW = gridAreaW;
        }
        if (cellH < gridAreaH) {
            cellH = gridAreaH;
        }
        // The grid is centered horizontally. Vertically it starts below the header, centered in
        // the remaining space, and the later clamps keep it below the name box returned by
        // drawHeader.
        gridAreaW = screenWidth - gridCols * cellW >> 1;
        gridAreaH = headerH + (screenHeight - headerH - cellH - 4 - gridRows * cellH >> 1);
        if (gridAreaH < headerH) {
            gridAreaH = headerH;
        }
        headerH = cellW >> 1;
        int gapY = 1;
        int gapX = cellH - origCellH >> 1;
        if (1 < gapX) {
            gapY = gapX;
        }
        gapX = gridCols * cellW;
        int gridH = gridRows * cellH + gapY;
        int gridTop = gridAreaH;
        gridAreaH = gridAreaH - 3 >> 1;
        if (gridAreaH < 1 + bodyFont.computeBaseOffset() + 5) {
            gridAreaH = 1 + bodyFont.computeBaseOffset() + 5;
        }
        if (gridTop < gridAreaH + 2) {
            gridTop = gridAreaH + 2;
        }

        // The prompt sits at the top on a translucent band; the typed name goes in a boxed bar
        // whose bottom edge drawHeader returns.
        drawHeader(graphics, prompt, 1, false);
        gridAreaH = drawHeader(graphics, enteredName, gridAreaH, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int boxX = gridAreaW - headerH;
        gapX += headerH + headerH;
        gridTop -= gapY >> 1;
        if (gridTop < gridAreaH + 5) {
            gridTop = gridAreaH + 5;
        }
        gridAreaH += screenHeight - gridAreaH - origCellH - 2 - gridH >> 1;
        if (gridTop < gridAreaH) {
            gridTop = gridAreaH;
        }
        gridAreaH = gridTop + (gapY >> 1);
        // A translucent dark panel with a white border goes behind the cells, with hatching where
        // blending does not work.
        if (supportsAlpha()) {
            GameScreen.fillAlphaRect(graphics, boxX, gridTop, gapX, gridH, 0, 128);
        } else {
            drawHatchedRect(graphics, boxX, gridTop, gapX, gridH, 0, 128);
        }
        graphics.setColor(255, 255, 255);
        graphics.drawRect(boxX, gridTop, gapX - 1, gridH - 1);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (origCellH = 0; origCellH < gridRows; origCellH++) {
            int col;
            for (col = 0; col < gridCols; col++) {
                // The cursor cell gets two nested outlines, dark outside and yellow inside.
                if (((col == cursorCol ? 1 : 0) & (origCellH == cursorRow ? 1 : 0)) != 0) {
                    graphics.setColor(0, 209, 27);
                    int hx = gridAreaW + col * cellW;
                    int hy = gridAreaH + origCellH * cellH;
                    graphics.setColor(31, 0, 0);
                    graphics.drawRect(hx, hy, cellW - 1, cellH - 1);
                    graphics.setColor(255, 234, 0);
                    graphics.drawRect(hx + 1, hy + 1, cellW - 1 - 2, cellH - 1 - 2);
                }
                char ch = charAtIndex(charIdx);
                // The delete cell is shown as 'C'.
                if (ch == '<') {
                    ch = 'C';
                }
                bodyFont.drawChar(graphics, ch, gridAreaW + col * cellW
                        + (headerH + bodyFont.charAdvance(ch) - bodyFont.charAdvance(ch) >> 1),
                        gridAreaH + origCellH * cellH + gapY + (cellH - bodyFont.charAdvance(ch) >> 1));
                charIdx++;
                if (charIdx > maxChar + 2) {
                    break;
                }
            }
        }
    }

    /**
     * drawHeader: Draws a header bar with text and optional border box.
     */
    private final int drawHeader(Graphics graphics, String text, int y, boolean boxed) {
        // The bar is at least a third of the screen wide and centered; the text is centered on its
        // own width.
        int barWidth = activeFont.measureString(text);
        if (barWidth < screenWidth / 3) {
            barWidth = screenWidth / 3;
        }
        int x = screenWidth - barWidth >> 1;
        int dy = 1;
        int lineHeight = activeFont.computeBaseOffset() - activeFont.ascentPadding + 2;
        lineHeight++;
        // Boxed bars get a brown fill and a black, white, black triple outline, and dy centers the
        // text vertically. Otherwise a translucent band is drawn from the top of the screen down
        // to 2y plus the text height plus 2.
        if (boxed) {
            graphics.setColor(97, 58, 23);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            dy = lineHeight + 2 - (activeFont.computeBaseOffset() - activeFont.ascentPadding) >> 1;
            graphics.fillRect(x - 5, y, barWidth + 10 - 1, lineHeight + 2);
            graphics.setColor(0);
            graphics.drawRect(x - 5 - 1, y - 1, barWidth + 10 - 1 - 1 + 2, lineHeight + 2 - 1 + 2);
            graphics.drawRect(x - 5 - 3, y - 3, barWidth + 10 - 1 - 1 + 6, lineHeight + 2 - 1 + 6);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(x - 5 - 2, y - 2, barWidth + 10 - 1 - 1 + 4, lineHeight + 2 - 1 + 4);
        } else {
            GameScreen.fillAlphaRect(graphics, 0, 0, screenWidth, y + 1
                    + (activeFont.computeBaseOffset() - activeFont.ascentPadding) + 1 + y, 0, 128);
        }
        graphics.setColor(255, 255, 255);
        bodyFont.drawString(graphics, text, screenWidth - activeFont.measureString(text) >> 1, y + dy, 20);
        // The returned y lies just below the bar, and callers use it to place the next element.
        return y + lineHeight + 4;
    }

    /**
     * handleCursorKey: Processes arrow/digit keys to move cursor or type characters.
     */
    private final void handleCursorKey() {
        boolean moveLeft = false;
        boolean moveRight = false;
        boolean moveUp = false;
        boolean moveDown = false;
        // Digit keys 6, 4, 8 and 2 (codes 54, 52, 56, 50) move right, left, down and up, as do the
        // negative codes grouped with them; moves wrap around the grid edges.
        switch (pendingKey) {
            case -4:
            case 54:
                ++cursorCol;
                moveRight = true;
                break;
            case -3:
            case 52:
                --cursorCol;
                moveLeft = true;
                break;
            case -2:
            case 56:
                ++cursorRow;
                moveDown = true;
                break;
            case -1:
            case 50:
                --cursorRow;
                moveUp = true;
                break;
            default:
                break;
        }
        if (cursorCol < 0) {
            cursorCol = gridCols - 1;
        }
        if (cursorCol >= gridCols) {
            cursorCol = 0;
        }
        if (cursorRow < 0) {
            cursorRow = gridRows - 1;
        }
        if (cursorRow >= gridRows) {
            cursorRow = 0;
        }
        int index = minChar + cursorCol + gridCols * cursorRow;
        // Cells past the last entry are skipped. For example, 26 letters plus 2 spare cells in a 6
        // by 5 grid leave indices 28 and 29 empty. Moving left from column 0 of row 4 wraps to
        // column 5 (index 29), and the cursor is then set to column 25 + 2 - 24 = 3, the delete
        // cell.
        if (index > maxChar + spareSlots) {
            if (moveRight) {
                cursorCol = 0;
            }
            if (moveDown) {
                cursorRow = 0;
            }
            if (moveUp) {
                cursorRow = gridRows - 2;
            }
            if (moveLeft) {
                cursorCol = maxChar - minChar + spareSlots - gridCols * (gridRows - 1);
            }
        }
        // Select keys (5 and the two negative codes) on the delete cell remove the last character.
        // On other cells they append, except that a space is refused in digit mode or at the start
        // of the name.
        if (pendingKey == 53 || pendingKey == -6 || pendingKey == -5) {
            if (index > maxChar && charAtIndex(index) != ' ') {
                if (enteredName != null && enteredName.length() > 0) {
                    enteredName = enteredName.substring(0, enteredName.length() - 1);
                }
            } else if ((!digitMode & enteredName.length() > 0) || charAtIndex(index) != ' ') {
                int maxWidth = contentWidth;
                // When the name plus two spaces is wider than contentWidth, or already has 22
                // characters, its last character is replaced instead of the name growing.
                if (enteredName != null && enteredName.length() > 0
                        && (bodyFont.measureString(new StringBuffer().append(enteredName).append("  ").toString()) > maxWidth
                        || enteredName.length() >= 22)) {
                    enteredName = enteredName.substring(0, enteredName.length() - 1);
                }
                enteredName = new StringBuffer().append(enteredName).append(charAtIndex(index)).toString();
            }
        }
        // Pound (35) or -7 confirms: trailing spaces are trimmed, and an empty name is not
        // submitted.
        if (pendingKey == -7 || pendingKey == 35) {
            while (enteredName.length() > 0 && enteredName.charAt(enteredName.length() - 1) == ' ') {
                enteredName = enteredName.substring(0, enteredName.length() - 1);
            }
            if (enteredName.length() > 0) {
                submitName();
            }
        }
    }

    /**
     * setupGrid: Sets up the alphabet or digit grid for name entry.
     */
    private final void setupGrid(boolean digits, String title) {
        // The content area is the screen less 4 px and a sixteenth, so 240 by 320 gives 221 by
        // 296.
        contentWidth = screenWidth - 4 - (screenWidth >> 4);
        contentHeight = screenHeight - 4 - (screenHeight >> 4);
        activeFont = bodyFont;

        digitMode = digits;
        gridMode = true;
        if (digitMode) {
            // The first minChar and maxChar values are replaced once charSet is loaded: both grids
            // index charSet from 0 to its length - 1.
            minChar = 48;
            maxChar = 57;
            loadCharSet(configStrings[9]);
            prompt = labels[6][0];
            minChar = 0;
            maxChar = minChar + charSet.length - 1;
        } else {
            prompt = labels[6][1];
            minChar = 65;
            maxChar = 90;
            loadCharSet(configStrings[7]);
            minChar = 0;
            maxChar = minChar + charSet.length - 1;
        }
        if (title != null && title.length() > 0) {
            prompt = title;
        }
        // Sizing starts near a square and reshapes it to the area. With 26 letters (count 28) in
        // 221 by 296 and a narrow enough 'W', floorSqrt gives 5 columns and 28 / 5 gives 5 rows.
        // Scaling gives 2210 / 517 = 4 columns and 2960 / 517 = 5 rows, three shifts give 7 by 2,
        // and rows then grow to 7 by 4.
        int count = maxChar - minChar + spareSlots + 1;
        gridCols = floorSqrt(count);
        if (gridCols <= 0) {
            gridCols = 1;
        }
        int cellW = activeFont.charAdvance('W') + 2;
        if (gridCols * cellW > contentWidth) {
            gridCols = contentWidth / cellW;
        }
        if (gridCols <= 0) {
            gridCols = 1;
        }
        gridRows = count / gridCols;
        gridCols = contentWidth * gridCols << 1;
        gridCols /= contentWidth + contentHeight;
        gridRows = contentHeight * gridRows << 1;
        gridRows /= contentWidth + contentHeight;
        if (gridCols <= 0) {
            gridCols = 1;
        }
        if (gridRows <= 0) {
            gridRows = 1;
        }
        // Up to three rows are traded for columns. Rows are then trimmed while the grid is larger
        // than needed and added until every entry has a cell, so the final grid holds at least
        // count cells.
        for (cellW = 0; cellW < 3; cellW++) {
            if (gridRows > 1) {
                gridCols++;
                gridRows--;
            }
        }
        while (((gridCols * gridRows > count ? 1 : 0) & (gridRows > 1 ? 1 : 0)) != 0) {
            gridRows--;
        }
        while (gridCols * gridRows < count) {
            gridRows++;
        }
        // Each setup starts with an empty name and the cursor on the first cell.
        cursorCol = 0;
        cursorRow = 0;
        enteredName = "";
        pendingKey = 0;
        repaintAndStep();
    }

    /**
     * setupDefault: Sets up the default alphabet name entry screen.
     */
    private final void setupDefault() {
        setupGrid(false, (String) null);
    }

    /**
     * Called on key press. Returns true if key was accepted.
     */
    protected static final boolean onKeyPressed(int key) {
        // Only accepted while the screen runs. holdWait 0 makes runLoop handle the key on its next
        // pass without waiting, and newPress makes the wait that follows the longer pressWait.
        if (isReady()) {
            pendingKey = key;
            lastKey = key;
            keyHandled = false;
            holdWait = 0L;
            newPress = true;
            keyAccepted = true;
            return true;
        }
        return false;
    }

    /**
     * Called on key release. Returns true if key release was accepted.
     */
    protected static final boolean onKeyReleased(int key) {
        // A release counts only after an accepted press. If the key was already handled it is
        // dropped; otherwise it is marked, so onFrame still processes a quick tap once before
        // clearing it.
        if (isReady() && keyAccepted) {
            if (keyHandled) {
                pendingKey = 0;
            } else {
                releasedBeforeHandled = true;
            }
            holdWait = 0L;
            newPress = false;
            return true;
        }
        return false;
    }

    // ─── Key Processing ───────────────────────────────────────────────────────

    /**
     * Processes the pending key for the active screen.
     */
    public final void handlePendingKey() {
        // keyHandled is set first, so a release arriving during processing clears the key instead
        // of marking it.
        keyHandled = true;
        if (listMode) {
            handleListKey();
        } else if (gridMode) {
            handleCursorKey();
        }
    }

    /**
     * onFrame: Processes the pending key, then clears it unless it should repeat.
     */
    private final void onFrame() {
        handlePendingKey();
        // Select and confirm keys are cleared after one pass, so they never repeat. In the grid
        // every key is cleared, while in the list a held arrow stays pending until release and
        // keeps driving the scroll speed.
        switch (pendingKey) {
            case -7:
            case -6:
            case -5:
            case 35:
            case 53:
                pendingKey = 0;
                break;
            default:
                break;
        }
        if (releasedBeforeHandled || !listMode) {
            pendingKey = 0;
            releasedBeforeHandled = false;
            holdWait = 0L;
        }
    }

    /**
     * handleListKey: Processes keypresses when in list mode (arrows + action keys).
     */
    private final void handleListKey() {
        // Select keys close the screen through resetState; list scrolling itself is driven by
        // pendingKey in repaintAndStep.
        switch (pendingKey) {
            case -7:
                return;
            case -6:
            case -5:
            case 53:
                resetState();
                break;
            case -2:
            case 56:
                return;
            case -1:
            case 50:
                return;
            case 35:
                if (screenType != 1) {
                    return;
                }
                break;
            default:
                break;
        }
    }

    // ─── Public API ───────────────────────────────────────────────────────────

    /**
     * readSlot: Reads a slot from the record store, decoding Cyrillic. Returns null if empty.
     */
    static String readSlot(int slot) {
        // Slot n occupies bytes 64 + 64n to 127 + 64n, so slot 1 is bytes 128 to 191. The record
        // is reloaded on every call, and written first if the store has none.
        slot = 64 + slot * 64;
        byte[] buf = recordBuffer = readRecord(recordName, recordBuffer);
        int len = 64;
        // The string ends at the first zero byte and holds at most 64 chars; a zero first byte
        // gives null.
        for (int k = 0; k < 64; k++) {
            if (buf[slot + k] == 0) {
                len = k;
                break;
            }
        }
        if (len <= 0) {
            return null;
        }
        char[] out = new char[len];
        for (int k = 0; k < len; k++) {
            int charCode = buf[slot + k];
            if (charCode < 0) {
                charCode += 256;
            }
            if (charCode >= 192) {
                charCode += 848;
            }
            out[k] = (char) charCode;
        }
        String result = new String(out);
        return result;
    }

    /**
     * Reads the saved name for the current slot.
     */
    static String readSavedSlot() {
        // nameSlot counts from 1, so nameSlot 1 uses slot 0.
        return readSlot(GameScreen.nameSlot - 1);
    }

    /**
     * Static dispatch of paint() to the running instance.
     */
    public static boolean paint(Graphics graphics) {
        // Returns false while the screen is not running. While downloading it draws only a black
        // screen, the background centered (anchor 3 is HCENTER|VCENTER), a dim band and the
        // labels[6][5] text; drawing errors are swallowed.
        if (isReady()) {
            try {
                if (instance.downloading) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (instance.backgroundImage != null) {
                        graphics.drawImage(instance.backgroundImage, centerX, centerY, 3);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    int lineH = titleFont.computeBaseOffset();
                    if (instance.backgroundImage != null) {
                        int boxH = lineH + 4;
                        GameScreen.fillAlphaRect(graphics, 0, centerY - (boxH >> 1), screenWidth, boxH, 0, 128);
                    }
                    titleFont.drawString(graphics,
                            labels[6][5], centerX, centerY - (lineH >> 1), 17);
                    return true;
                }
                if (instance.listMode) {
                    instance.paintList(graphics);
                }
                if (instance.gridMode) {
                    instance.paintGrid(graphics);
                }
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * paintList: Draws the list screen — items, scrollbar, background.
     */
    private final void paintList(Graphics graphics) {
        try {
            if (graphics != null) {
                // Black is painted first when the background is missing or smaller than the
                // screen, so no stale frame shows around it.
                if (backgroundImage == null || backgroundImage.getWidth() < screenWidth
                        || backgroundImage.getHeight() < screenHeight) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, centerX, centerY, 3);
                }
            }
        } catch (Exception e) {
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        BitmapFont font = listFont;
        try {
            // A region height of 0 draws nothing, a positive height is used and clipped at the
            // screen bottom, and the default negative height means the whole screen.
            int y0 = regionY;
            int h = screenHeight;
            if (regionHeight > 0) {
                h = regionHeight;
            }
            if (regionHeight == 0) {
                return;
            }
            if (y0 + h > screenHeight) {
                h = screenHeight - y0;
            }
            // textRight is the right edge of the text area, left of the scrollbar; pad is a line
            // height plus 4, kept free above and below both the bar and the text clip.
            int textRight = screenWidth - scrollBarWidth - scrollGap - 1;
            int lineStep = font.computeBaseOffset() + 1;
            int pad = (font.computeBaseOffset() - font.ascentPadding + 2) + 3;
            int visibleH = h;
            scrolledPastEnd = true;
            int lastIdx = items.length - 1;
            pad++;
            barHeight = h - pad * 2;
            barTrack = barHeight;
            if (graphics != null) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int hh = h;
                if (scrollBackward) {
                    hh = -h;
                }
                // Opening animation: a dark band grows from the middle while transitionLeft falls
                // by h / 8 per frame, and no text is drawn until it reaches 0. With h = 320 and
                // centerY = 160 the text appears on the fourth frame.
                int drawH = h - transitionLeft;
                if (backgroundImage != null) {
                    if (supportsAlpha()) {
                        GameScreen.fillAlphaRect(graphics, 0, regionY + (h - drawH >> 1), screenWidth, drawH, 0, 128);
                    } else {
                        drawHatchedRect(graphics, 0, regionY + (h - drawH >> 1), screenWidth, drawH, 0, 128);
                    }
                }
                transitionLeft -= hh >> 3;
                if (transitionLeft > 0) {
                    return;
                }
                transitionLeft = 0;
                barTrack = barHeight;
                transitionLeft = 0;
            }
            graphics.setClip(0, y0 + pad, screenWidth, h - pad * 2);
            // Items start just below the region at scrollOffset 0 and move up as it grows. With h
            // = 200, lineStep 12 and scrollOffset 230, off is 30: two whole lines advance
            // firstItem to 3, and that line is drawn 6 px above regionY.
            int off = scrollOffset - h;
            firstItem = 1;
            if (off >= lineStep) {
                int whole = off / lineStep;
                off -= whole * lineStep;
                firstItem += whole;
            }
            y0 -= off;
            if (h > 0) {
                // This stays true only when every item has scrolled off, which makes
                // repaintAndStep restart from offset 0.
                scrolledPastEnd = firstItem >= items.length;
            }
            int hiIdx = 0;
            // Drawing starts at firstItem, which is at least 1, so item 0 is never drawn.
            for (off = firstItem; off < items.length; off++) {
                int x = listPadding;
                if (graphics != null) {
                    char first = '\0';
                    try {
                        first = items[off].charAt(0);
                    } catch (Exception e) {
                    }
                    boolean plain = true;
                    // '/' lines start at textRight - 1 and '|' lines are centered in the text
                    // area; both go through the drawString overload given 1 and length - 1, the
                    // span after the marker.
                    switch (first) {
                        case '/':
                            x = textRight - 1;
                            plain = false;
                            break;
                        case '|':
                            x = (textRight - bodyFont.measureString(items[off]) >> 1) + listPadding;
                            plain = false;
                            break;
                        default:
                            break;
                    }
                    // highlightIdx is ascending, so one cursor walks it alongside the items; -1
                    // entries are passed over, and each matching row gets a white bar behind it.
                    if (highlightIdx != null && hiIdx < highlightIdx.length) {
                        while (hiIdx < highlightIdx.length && off > highlightIdx[hiIdx]) {
                            hiIdx++;
                        }
                        if (hiIdx < highlightIdx.length && off == highlightIdx[hiIdx]) {
                            graphics.setColor(255, 255, 255);
                            int hx = listPadding >> 1;
                            graphics.fillRect(hx, y0 - 1, screenWidth - hx * 2,
                                    font.computeBaseOffset() - font.ascentPadding + 2 + 2);
                            hiIdx++;
                        }
                    }
                    if (plain) {
                        // Score rows on screen 8 go through paintRow for the aligned score column.
                        if (screenType == 8) {
                            paintRow(graphics, font, items[off], x, y0);
                        } else {
                            font.drawString(graphics, items[off], x, y0, 20);
                        }
                    } else {
                        font.drawString(graphics, items[off], 1, items[off].length() - 1, x, y0, 20);
                    }
                }
                y0 += lineStep;
                if (y0 >= regionY + visibleH) {
                    scrolledPastEnd = false;
                    break;
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            int scrollMax = scrollOffset;
            int barY = regionY + (h - barHeight >> 1);
            // Thumb height is barHeight * h / span, capped at an eighth of the bar and floored at
            // minBarHeight. Its position maps scrollOffset over span + h onto the free track. With
            // barHeight 100, h 200 and span 600, the thumb is 33, capped to 12, and scrollOffset
            // 400 places it 88 * 400 / 800 = 44 px down.
            int span = lastIdx * lineStep;
            boolean zeroSpan = false;
            if (span <= 0) {
                span = 1;
                zeroSpan = true;
            }
            int thumbH = barHeight * h / span;
            if (thumbH > barHeight >> 3) {
                thumbH = barHeight >> 3;
            }
            if (thumbH < minBarHeight) {
                thumbH = minBarHeight;
            }
            if (thumbH > barHeight) {
                thumbH = barHeight;
            }
            y0 = span - h + h * 2;
            if (y0 <= 0) {
                y0 = 1;
                zeroSpan = true;
            }
            h = barTrack - thumbH;
            y0 = h * scrollMax / y0;
            // With at most one item there is nothing to scroll, so the thumb fills the bar from
            // the top.
            if (zeroSpan) {
                thumbH = barHeight;
                y0 = 0;
            }
            if (y0 < 0) {
                y0 = 0;
            }
            if (y0 > h) {
                y0 = h;
            }
            // Screen type 2 gets no scrollbar.
            if (screenType != 2) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(screenWidth - scrollBarWidth - scrollGap, barY,
                        scrollBarWidth - 1, barHeight - 1);
                graphics.setColor(0);
                graphics.drawRect(screenWidth - scrollBarWidth - scrollGap, barY,
                        scrollBarWidth - 1, barHeight - 1);
                graphics.setColor(0, 255, 0);
                graphics.fillRect(screenWidth - scrollBarWidth - scrollGap, barY + y0 + 1, scrollBarWidth,
                        thumbH - 2);

                graphics.setColor(0);
                graphics.fillRect(screenWidth - scrollBarWidth - scrollGap + 1, barY + y0 + 1 + 1,
                        scrollBarWidth - 1 - 1, thumbH - 2 - 2);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * paintRow: Draws a high score row, with the part after '*' in fixed-width digits.
     * Returns the x where that part starts.
     */
    private final int paintRow(Graphics graphics, BitmapFont font, String text, int x, int y) {
        // Text is drawn at y moved down by the font's base offset less its ascent padding.
        y = y + font.computeBaseOffset() - font.ascentPadding;
        int len = text.length();
        int part = 0;
        boolean[] starFlags = {true};
        // Tab stop: after the first space, x is pushed out to the width of "28. ", lining up names
        // after rank numbers, and further spaces are skipped. Only this first stop is used,
        // because starFlags has one entry.
        int[] stopX = {font.measureString("28. "), screenWidth >> 1};
        char[] stopChars = {' ', '*'};
        int digitW = 0;
        // Each score character gets a cell as wide as the widest digit or '-'. result is the left
        // edge of five such cells, leaving a 2 px gap before the scrollbar, and callers pass null
        // graphics to get only this edge.
        for (char ch = '0'; ch <= '9'; ch++) {
            if (digitW < font.charAdvance(ch)) {
                digitW = font.charAdvance(ch);
            }
        }
        if (digitW < font.charAdvance('-')) {
            digitW = font.charAdvance('-');
        }
        int result = screenWidth - listPadding - scrollBarWidth - scrollGap - 1 - digitW * 5 - 2;
        if (graphics == null) {
            return result;
        }
        int k = 0;
        boolean starred = false;
        for (k = 0; k < len + 0; k++) {
            // At '*' the marker is skipped and x jumps to at least result, and each following char
            // is centered in its digit cell. For "3. BOB *00042" this draws "3. ", moves to the
            // tab stop, draws "BOB ", then "00042" in five equal cells.
            if (text.charAt(k) == '*') {
                if (x < result) {
                    x = result;
                }
                k++;
                starred = true;
            }
            if (starred) {
                font.drawChar(graphics, text.charAt(k),
                        x + (digitW - font.charAdvance(text.charAt(k)) >> 1), y);
                x += digitW;
            } else {
                x += font.drawChar(graphics, text.charAt(k), x, y);
            }
            if (part < starFlags.length && text.charAt(k) == stopChars[part]) {
                if (stopX[part] > 0 && x < stopX[part]) {
                    x = stopX[part];
                }
                while (k + 1 < text.length() && text.charAt(k + 1) == ' ') {
                    k++;
                }
                part++;
            }
        }
        return result;
    }

    // ─── Main Loop ────────────────────────────────────────────────────────────

    /**
     * Builds the item list for the current screen type and resets scroll state.
     */
    final void loadItems(String text) {
        // Text is wrapped to the list width; an empty or failed source leaves the previous items
        // and mode unchanged.
        boolean empty = false;
        String source = null;
        try {
            if (screenType == 8) {
                source = buildSaveText();
            } else if (screenType == 9) {
                source = message;
            }
            if (source == null) {
                empty = true;
            } else if (source.length() <= 0) {
                empty = true;
            }
        } catch (Exception e) {
            empty = true;
        }
        if (!empty) {
            items = Resources.instance.wrapText(source, listFont,
                    screenWidth - 2 * listPadding - scrollBarWidth - scrollGap - 1, true);
            // Loading resets scroll and key state, so a new list starts with its opening animation
            // and no stale key.
            firstItem = 1;
            scrollIndex = 0;
            listMode = true;
            pendingKey = 0;
            keyHandled = false;
            releasedBeforeHandled = false;
            scrollOffset = 0;
            highlightIdx = null;
            // In online score mode, up to two lines whose name equals the saved name are found
            // through extractValue for highlighting.
            if (screenType == 8 && onlineMode) {
                try {
                    text = readSavedSlot();
                    if (text != null && text.length() > 0) {
                        highlightIdx = new int[2];
                        int k;
                        for (k = 0; k < highlightIdx.length; k++) {
                            highlightIdx[k] = -1;
                        }
                        k = 0;
                        for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                            if (equalsChars(text, extractValue(items[itemIndex]))) {
                                highlightIdx[k] = itemIndex;
                                k++;
                                if (k >= highlightIdx.length) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            transitionLeft = centerY;
        }
    }

    /**
     * Rebuilds the item list for the current screen type.
     */
    final void reloadItems() {
        loadItems("");
    }

    /**
     * Returns true if the instance is running.
     */
    static boolean isReady() {
        return running && instance != null;
    }

    /**
     * paintBackground: Clears canvas and optionally draws background image.
     * Always returns false.
     */
    final boolean paintBackground(Graphics graphics, int x, int y, boolean fill) {
        // With fill, the background image is drawn at the top-left, or the whole screen is filled
        // in the set color when there is none.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(215, 42, 80);
        if (fill) {
            if (backgroundImage != null) {
                graphics.drawImage(backgroundImage, 0, 0, 20);
            } else {
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
        }
        return false;
    }

    /**
     * Repaints the canvas, throttles the frame, then advances list scrolling.
     */
    private final void repaintAndStep() {
        // running is forced true around repaint so the static paint draws even when called while
        // the screen is closed. serviceRepaints makes the paint finish before the frame time is
        // measured.
        if (repaintCanvas != null) {
            try {
                long start = System.currentTimeMillis();
                boolean wasRunning = running;
                running = true;
                try {
                    repaintCanvas.repaint();
                    repaintCanvas.serviceRepaints();
                } catch (Exception e) {
                }
                running = wasRunning;

                long end = System.currentTimeMillis();
                long elapsed = end - start;
                // Frames are padded to at least 64 ms in the grid and 47 ms in the list.
                long minFrame = 64L;
                if (listMode) {
                    minFrame = 47L;
                }
                if (elapsed < minFrame) {
                    Thread.sleep(minFrame - elapsed);
                }
                if (!listMode) {
                    return;
                }

                // Speeds scale with the real frame time. A 50 ms frame with a 12 px line gives
                // fastStep 12 and slowStep 1 (600 / 350); slowStep is capped at one line.
                elapsed = System.currentTimeMillis() - start;
                fastStep = (int) (elapsed * listFont.computeBaseOffset() / 50L);
                slowStep = (int) (elapsed * listFont.computeBaseOffset() / 350L);
                if (slowStep <= 0) {
                    slowStep = 1;
                }
                if (slowStep > listFont.computeBaseOffset()) {
                    slowStep = listFont.computeBaseOffset();
                }
                if (fastStep <= 0) {
                    fastStep = 1;
                }
                if (transitionLeft > 0) {
                    return;
                }

                // The target is slowStep for auto-scroll, 0 while any other key is held, and plus
                // or minus fastStep while down (8) or up (2) is held.
                int target = slowStep;

                scrollingUp = false;
                scrollingDown = false;
                if (pendingKey != 0) {
                    target = 0;
                    switch (pendingKey) {
                        case -2:
                        case 56:
                            target = fastStep;
                            scrollingDown = true;
                            break;
                        case -1:
                        case 50:
                            target = -fastStep;
                            scrollingUp = true;
                            break;
                        default:
                            break;
                    }
                }
                // The speed moves 1 px per frame toward the target, so a held arrow speeds up
                // gradually.
                if (scrollSpeed != target) {
                    int delta = Math.abs(scrollSpeed - target);
                    if (delta > 1) {
                        delta = 1;
                    }
                    if (scrollSpeed < target) {
                        scrollSpeed += delta;
                    } else {
                        scrollSpeed -= delta;
                    }
                }
                // Backward scrolling stops at offset 0, and forward scrolling past the end
                // restarts from 0, so the list loops.
                if (scrollSpeed < 0) {
                    if (scrollOffset > 0) {
                        scrollOffset += scrollSpeed;
                    }
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    return;
                }
                if (scrolledPastEnd) {
                    scrollOffset = 0;
                    return;
                }
                scrollOffset += scrollSpeed;
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Main polling loop — handles key repeat timing, then calls onFrame() and repaintAndStep().
     */
    void runLoop() {
        // Runs until running is cleared, for example by a select key in the list; each pass
        // handles a pending key, repaints and sleeps 3 ms.
        running = true;
        pendingKey = 0;
        releasedBeforeHandled = false;
        keyAccepted = false;
        long last = 0L;
        while (running) {
            frameReady = false;
            inputPending = false;
            try {
                if (pendingKey != 0) {
                    // holdWait loses the 3 ms ticks already spent since the last handled key: a
                    // 70-tick budget after 66 ms leaves (210 - 66) / 3 = 48 ticks.
                    long gap = System.currentTimeMillis() - last;
                    if (gap >= holdWait * 3L) {
                        holdWait = 0L;
                    } else {
                        holdWait = (holdWait * 3L - gap) / 3L;
                    }
                    // Only the grid waits out the budget, in 3 ms steps, and it stops early on a
                    // release or a new press; the list handles its key on each pass.
                    if (!listMode) {
                        for (int k = 0; k < holdWait; k++) {
                            try {
                                Thread.sleep(3L);
                            } catch (Exception e) {
                            }
                            if (pendingKey == 0 || newPress) {
                                break;
                            }
                        }
                    }
                    if (pendingKey != 0) {
                        onFrame();
                    }
                    // The next budget is pressWait after a fresh press and repeatWait otherwise.
                    holdWait = repeatWait;
                    if (newPress) {
                        newPress = false;
                        holdWait = pressWait;
                    }
                    last = System.currentTimeMillis();
                }
                if (running) {
                    repaintAndStep();
                }
                Thread.sleep(3L);
            } catch (Exception e) {
            }
        }
        // On exit the list, the background image and GameScreen.m_aar_I references are dropped.
        GameScreen.m_aar_I = null;
        items = null;
        backgroundImage = null;
        running = false;
    }

    // ─── Static Entry Points ──────────────────────────────────────────────────

    /**
     * Shows the saved name's result (or name entry) over the given background and runs until closed.
     */
    static void showOnlineScreen(Image img) {
        // Blocks in runLoop until the screen closes; does nothing when getInstance has produced no
        // instance.
        if (instance != null) {
            instance.backgroundImage = img;
            instance.refreshSaved();
            instance.runLoop();
        }
    }

    /**
     * Shows the local score table offline and blocks in runLoop until it is closed; does nothing
     * without an instance.
     */
    static void showScoreTable(Image img) {
        if (instance != null) {
            instance.backgroundImage = img;
            instance.onlineMode = false;
            instance.screenType = 8;
            instance.reloadItems();
            instance.runLoop();
        }
    }

    // ─── Record Store ─────────────────────────────────────────────────────────

    /**
     * Writes a string into a record slot, encoding as Cyrillic bytes.
     */
    static void writeSlot(String text, int slot) {
        // Only the first 64 chars are kept, and the rest of the slot is zero-filled. Chars at 848
        // or above lose 848 and everything is cut to 8 bits, so 1048 is stored as 200. The whole
        // buffer is then written, so the other slots keep whatever recordBuffer holds.
        slot = 64 + slot * 64;
        byte[] buf = recordBuffer;
        for (int k = 0; k < 64; k++) {
            if (k < text.length()) {
                int charCode = text.charAt(k);
                if (charCode >= 848) {
                    charCode -= 848;
                }
                buf[slot + k] = (byte) charCode;
            } else {
                buf[slot + k] = 0;
            }
        }
        recordBuffer = buf;
        writeRecord(recordName, recordBuffer);
    }

    /**
     * Writes a string into the saved name for the current slot.
     */
    static void writeSavedSlot(String text) {
        writeSlot(text, GameScreen.nameSlot - 1);
    }

    /**
     * Sets the scroll region Y offset and height.
     */
    static final void setRegion(int y, int height) {
        regionY = y;
        regionHeight = height;
    }

    /**
     * Converts ASCII letters of a string to uppercase.
     */
    private final String toUpper(String text) {
        // Only a to z change, and other chars such as Cyrillic stay as they are; a null text comes
        // back unchanged through the catch.
        try {
            char[] out = new char[text.length()];
            for (int k = 0; k < out.length; k++) {
                out[k] = text.charAt(k);
                if (out[k] >= 'a' && out[k] <= 'z') {
                    out[k] = (char) (out[k] - 97 + 65);
                }
            }
            String result = new String(out);
            return result;
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Returns the integer square root via linear scan.
     */
    private final int floorSqrt(int value) {
        // 28 gives 5, since 5 * 5 <= 28 < 36; negative values give 0.
        int result = 0;
        int k = 0;
        while (k * k <= value) {
            result = k++;
        }
        return result;
    }

    // ─── Value Extraction ─────────────────────────────────────────────────────

    /**
     * Extracts the display value from a highlighted item string.
     */
    private final String extractValue(String itemText) {
        // Lines marked '/' or '|' return the rest of the line. Otherwise the value is the text
        // after the first space, up to the last '*' and minus one space before it, so "3. BOB
        // *00042" gives "BOB". A line with no space before that point comes back whole.
        if (itemText != null && itemText.length() > 0) {
            char c = itemText.charAt(0);
            if (((c == '/' ? 1 : 0) | (c == '|' ? 1 : 0)) != 0) {
                return itemText.substring(1, itemText.length());
            }
            boolean afterSpace = false;
            int end = itemText.length();
            int k = itemText.length() - 1;
            while (k >= 0) {
                c = itemText.charAt(k);
                if (c != '*') {
                    k--;
                    continue;
                }
                end = k;
                if (k > 0 && itemText.charAt(k - 1) == ' ') {
                    end = k - 1;
                }
                break;
            }
            for (k = 0; k < end; k++) {
                c = itemText.charAt(k);
                if (c == ' ') {
                    afterSpace = true;
                } else if (afterSpace) {
                    return itemText.substring(k, end);
                }
            }
            return itemText;
        }
        return itemText;
    }

    /**
     * encodeHex: Encodes text as hex, XOR-ing each byte with a running key.
     */
    static String encodeHex(String s) {
        // Chars at 848 or above lose 848, and anything still above 255 becomes 255. Each byte is
        // XORed with a key that starts at configStrings[8] char 0 minus '0' and grows by char 1
        // minus '0', then written as two upper-case hex digits. With key 0, 'A' (65) becomes "41";
        // hexToText uses the same scheme with chars 2 and 3.
        if (s != null && s.length() > 0) {
            char[] out = new char[s.length() << 1];
            byte key = 0;
            byte step = 1;
            try {
                key = (byte) (configStrings[8].charAt(0) - 48);
                step = (byte) (configStrings[8].charAt(1) - 48);
            } catch (Exception e) {
            }
            int pos = 0;
            for (int k = 0; k < s.length(); k++) {
                int v = s.charAt(k);
                if (v >= 848) {
                    v -= 848;
                }
                if (v > 255) {
                    v = 255;
                }
                v = (byte) ((byte) v ^ key);
                if (v < 0) {
                    v += 256;
                }
                key += step;
                int hi = v >> 4;
                v -= hi << 4;
                if (hi < 10) {
                    out[pos] = (char) (hi + 48);
                } else {
                    out[pos] = (char) (65 + (hi - 10));
                }
                pos++;
                if (v < 10) {
                    out[pos] = (char) (v + 48);
                } else {
                    out[pos] = (char) (65 + (v - 10));
                }
                pos++;
            }
            String result = new String(out);
            return result;
        }
        return "";
    }

    /**
     * supportsAlpha: Probes whether alpha fills work; where they do not, drawHatchedRect() stands in.
     * Returns true if direct alpha drawing produces the expected result.
     */
    static final boolean supportsAlpha() {
        // A white pixel covered by black at alpha 127 should read back as about half blue, near
        // 128, and a value from 97 to 159 counts as working blending. The probe runs once and is
        // cached; any error leaves 0, so drawing falls back to hatching.
        if (alphaSupport < 0) {
            alphaSupport = 0;
            try {
                Image img = Image.createImage(1, 1);
                Graphics graphics = img.getGraphics();
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 1, 1);
                GameScreen.fillAlphaRect(graphics, 0, 0, 1, 1, 0, 127);
                int[] px = new int[1];
                img.getRGB(px, 0, 1, 0, 0, 1, 1);
                int blue = px[0] & 0xff;
                if (blue > 96 && blue < 160) {
                    alphaSupport = 1;
                }
            } catch (Exception e) {
            }
        }
        return alphaSupport > 0;
    }

    /**
     * Parses the server response text and returns a type code.
     */
    private final int classifyResponse(String response) {
        // Returns -1 for no reply or an error. It returns 0 when the reply starts with
        // labels[1][0], when it starts with any later prefix other than labels[1][1], and when no
        // prefix matches. The reply is upper-cased first, so a prefix can match only if it is
        // stored in upper case.
        try {
            if (response == null || response.length() <= 0) {
                return -1;
            }
            response = toUpper(response);
            String[] group = labels[1];
            int wordIndex = 0;
            String word;
            while (wordIndex < group.length) {
                word = group[wordIndex];
                boolean match = true;
                int p;
                for (p = 0; p < word.length(); p++) {
                    if (p >= response.length() || response.charAt(p) != word.charAt(p)) {
                        match = false;
                        break;
                    }
                }
                if (!match) {
                    wordIndex++;
                    continue;
                }
                if (wordIndex == 0) {
                    return 0;
                }
                // After prefix labels[1][1], the first upper-case letter that follows is located,
                // and the result is 1 plus the index of the labels[2] word found there; it is 10
                // when no word fits and 20 on an error.
                if (wordIndex == 1) {
                    try {
                        p = word.length();
                        for (int q = word.length(); q < response.length(); q++) {
                            if (response.charAt(q) >= 'A' && response.charAt(q) <= 'Z') {
                                p = q;
                                break;
                            }
                        }
                        group = labels[2];
                        wordIndex = 0;
                        while (wordIndex < group.length) {
                            word = group[wordIndex];
                            match = true;
                            for (int t = 0; t < word.length(); t++) {
                                if (t + p >= response.length() || response.charAt(t + p) != word.charAt(t)) {
                                    match = false;
                                    break;
                                }
                            }
                            if (match) {
                                return wordIndex + 1;
                            }
                            wordIndex++;
                        }
                        return 10;
                    } catch (Exception e) {
                        return 20;
                    }
                }
                return 0;
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Replaces '/' with '\r' in a string.
     */
    private final String toCarriageReturns(String text) {
        // Turns the reply's '/' separators into the '\r' line breaks used in list text; null gives
        // an empty string.
        try {
            char[] out = new char[text.length()];
            for (int k = 0; k < out.length; k++) {
                out[k] = text.charAt(k);
                if (out[k] == '/') {
                    out[k] = '\r';
                }
            }
            text = new String(out);
            return text;
        } catch (Exception e) {
            return "";
        }
    }
}
