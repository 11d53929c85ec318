/*
 * Plays game sounds and music through MIDP Player objects kept in a static slot array, one slot
 * per index from 0 to GameScreen.menuMusicIndex, each loaded from a resource found by trying
 * several file extensions in turn. A play request either runs switchTo at once or, when useThread
 * is set, is left in pendingIndex for a low-priority background loop that checks it about every 20
 * ms. switchTo stops the current player, brings the new one to the prefetched state, rewinds it,
 * sets its loop count and volume, starts it and records currentIndex. init must run before
 * startThread, because the thread is built from the instance it creates. Vibration is rate-limited
 * through nextVibrateTime.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MediaManager implements Runnable {
    static int longLoopIndex = -1;
    static boolean releaseWhenIdle = false;
    static GameScreen gameScreen;
    static boolean running = false;
    static boolean keepRunning = true;
    static boolean limitSlots = false;
    static boolean lazyLoad = false;
    static boolean keepCurrent = false;
    /**
     * Null until the first init; every allocation in this class makes a Player array. Each entry
     * is either null or a Player.
     */
    static Object[] players;
    static boolean higherIndexPriority = true;
    static boolean useThread = true;
    static MediaManager instance;
    /**
     * -1 means no request is waiting. An unread request is overwritten by the next requestPlay.
     */
    static int pendingIndex;
    static int requestedIndex = -1;
    static int currentIndex = -1;
    static Thread thread;
    /**
     * Earliest time, in milliseconds, at which vibrate will fire again.
     */
    static long nextVibrateTime = 0;
    static int volume;

    static {
        volume = 100;
    }

    public MediaManager(GameScreen gameScreen) {
        MediaManager.gameScreen = gameScreen;
        if (limitSlots) {
            GameScreen.menuMusicIndex = 6;
        }
    }

    /**
     * Replaces the last four characters of the path with an extension and then looks up the
     * resource, trying .mp3, .wav, .amr and finally .mid. For example, "/mm.mid" is first looked
     * up as "/mm.mp3". If that is absent, the .mp3 step is skipped because the path already ends
     * that way, and "/mm.wav", "/mm.amr" and "/mm.mid" follow.
     */
    public static void loadPlayer(String path, int index) {
        players[index] = null;
        InputStream stream = null;
        try {
            // A path shorter than four characters makes substring throw; the exception is caught
            // and the path stays as given.
            path = new StringBuffer().append(path.substring(0, path.length() - 4)).append(".mp3").toString();
        } catch (Exception e) {
        }

        try {
            try {
                stream = gameScreen.getClass().getResourceAsStream(path);
            } catch (Exception e) {
            }
            try {
                if (stream == null && !path.endsWith(".mp3")) {
                    path = new StringBuffer().append(path.substring(0, path.length() - 4)).append(".mp3").toString();
                    stream = gameScreen.getClass().getResourceAsStream(path);
                }
            } catch (Exception e) {
            }
            try {
                if (stream == null && !path.endsWith(".wav")) {
                    path = new StringBuffer().append(path.substring(0, path.length() - 4)).append(".wav").toString();
                    stream = gameScreen.getClass().getResourceAsStream(path);
                }
            } catch (Exception e) {
            }
            try {
                if (stream == null && !path.endsWith(".amr")) {
                    path = new StringBuffer().append(path.substring(0, path.length() - 4)).append(".amr").toString();
                    stream = gameScreen.getClass().getResourceAsStream(path);
                }
            } catch (Exception e) {
            }
        } catch (OutOfMemoryError e) {
        }
        // Makes at most four passes, since attempts runs 1 to 4. A repeat happens only when
        // creating the player failed and the .mid fallback was not taken on that pass.
        boolean retry = true;
        int attempts = 0;
        do {
            attempts++;
            try {
                try {
                    if (stream == null && !path.endsWith(".mid")) {
                        // Once the .mid fallback is used, this is the final pass.
                        retry = false;
                        path = new StringBuffer().append(path.substring(0, path.length() - 4)).append(".mid").toString();
                        stream = gameScreen.getClass().getResourceAsStream(path);
                    }
                } catch (Exception e) {
                }
                try {
                    // The MIME type follows the final extension, and any extension not matched
                    // below is treated as MIDI.
                    String mime = "audio/midi";
                    if (path.endsWith(".amr")) {
                        mime = "audio/amr";
                    }
                    if (path.endsWith(".wav")) {
                        mime = "audio/X-wav";
                    }
                    if (path.endsWith(".mp3")) {
                        mime = "audio/mpeg";
                    }
                    // With a null stream, createPlayer throws; the exception is caught and the
                    // slot stays null.
                    players[index] = Manager.createPlayer(stream, mime);
                    ((Player) players[index]).realize();
                    // Under lazyLoad the player is only realized here, and prepare prefetches it
                    // when it is played.
                    if (!lazyLoad) {
                        ((Player) players[index]).prefetch();
                    }
                    retry = false;
                } catch (Exception e) {
                }
            } catch (OutOfMemoryError e) {
            }
        } while (retry && attempts <= 3);
    }

    /**
     * Loads a slot if it is empty or its player is CLOSED (state 0). Index 2 maps to "/2.mp3", and
     * the menu-music index maps to "/mm.mid".
     */
    public static void ensurePlayer(int index) {
        if (limitSlots) {
            GameScreen.menuMusicIndex = 6;
        }
        if (players == null) {
            // One slot per index 0..GameScreen.menuMusicIndex; the last slot holds /mm.mid. With limitSlots, GameScreen.menuMusicIndex
            // is 6, giving 7 slots.
            players = new Player[GameScreen.menuMusicIndex + 1];
        }
        if (players[index] == null || ((Player) players[index]).getState() == 0) {
            String path = new StringBuffer().append("/").append(index).append(".mp3").toString();
            if (index == GameScreen.menuMusicIndex) {
                path = "/mm.mid";
            }
            loadPlayer(path, index);
        }
    }

    /**
     * Reuses an existing thread and only sets keepRunning again. Priority 1 is
     * Thread.MIN_PRIORITY, so the loop gives way to game threads.
     */
    public static void startThread() {
        if (players == null) {
            initPlayers();
        }
        if (useThread) {
            keepRunning = true;
            if (thread == null) {
                thread = new Thread(instance);
                thread.start();
            }
            if (thread.getPriority() != 1) {
                thread.setPriority(1);
            }
        }
    }

    /**
     * Loads every empty slot up front, so the first playback does not have to wait for a load.
     */
    public static void initPlayers() {
        if (players == null) {
            players = new Player[GameScreen.menuMusicIndex + 1];
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                ensurePlayer(i);
            }
        }
    }

    /**
     * lastIndex holds the slot this loop last switched to or played. When another slot is
     * requested and nothing is playing, the loop prepares that slot without starting it. With
     * lazyLoad and releaseWhenIdle set, it frees the last slot once playback has finished.
     */
    public void run() {
        running = true;
        if (players == null) {
            initPlayers();
        }
        int lastIndex = -1;
        while (keepRunning) {
            if (requestedIndex >= 0 && lastIndex >= 0 && lastIndex != requestedIndex && !isCurrentStarted()) {
                switchTo(requestedIndex, false);
                lastIndex = requestedIndex;
                currentIndex = lastIndex;
            }
            if (lazyLoad && releaseWhenIdle && requestedIndex < 0 && lastIndex >= 0 && !isCurrentStarted()) {
                deallocatePlayer(lastIndex);
                lastIndex = -1;
            }
            try {
                Thread.sleep(3L);
            } catch (Exception e) {
            }
            if (pendingIndex >= 0) {
                int index = pendingIndex;
                // Cleared before playNow, so a request that arrives during playback is kept for
                // the next pass.
                pendingIndex = -1;
                playNow(index);
                lastIndex = index;
            }
            try {
                Thread.sleep(17L);
            } catch (Exception e) {
            }
        }
        running = false;
    }

    /**
     * Call after changing volume. Only a started current player is updated.
     */
    public static final void applyVolume() {
        if (isCurrentStarted()) {
            try {
                ((VolumeControl) ((Player) players[currentIndex]).getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
            }
        }
    }

    public static final void requestPlay(int index) {
        if (players == null) {
            startThread();
        }
        if (useThread) {
            pendingIndex = index;
        } else {
            playNow(index);
        }
    }

    public static final void playNow(int index) {
        if (players == null) {
            startThread();
        }
        switchTo(index, true);
    }

    /**
     * STARTED (400) players are stopped before being closed. A null slot throws inside the try,
     * and the slot is still set to null afterwards.
     */
    public static final void closePlayer(int index) {
        try {
            if (((Player) players[index]).getState() == 400) {
                ((Player) players[index]).stop();
            }
            ((Player) players[index]).close();
        } catch (Exception e) {
        }
        players[index] = null;
    }

    /**
     * The 33 ms sleep is longer than one 20 ms loop pass, which gives run time to see keepRunning
     * and exit before the thread reference is dropped. Nulling players makes the next request load
     * every slot again.
     */
    public static void stopAll() {
        pendingIndex = -1;
        requestedIndex = -1;
        if (useThread) {
            keepRunning = false;
            try {
                Thread.sleep(33L);
            } catch (Exception e) {
            }
            thread = null;
        }
        if (players != null) {
            try {
                for (int i = 0; i < players.length; i++) {
                    closePlayer(i);
                }
            } catch (Exception e) {
            }
        }
        players = null;
    }

    /**
     * Only a PREFETCHED (300) player is deallocated, which returns it to REALIZED. An index of -1
     * throws, and the exception is caught.
     */
    public static final void deallocatePlayer(int index) {
        try {
            if (!(players[index] == null || ((Player) players[index]).getState() != 300)) {
                ((Player) players[index]).deallocate();
            }
        } catch (Exception e) {
        }
    }

    public static final void stopCurrent() {
        if (currentIndex >= 0) {
            stopPlayer(currentIndex);
        }
    }

    /**
     * Raises the slot step by step from UNREALIZED (100) through REALIZED (200) to PREFETCHED
     * (300), reloading it first if it is missing or closed.
     */
    public static final void prepare(int index) {
        try {
            if (players[index] == null) {
                ensurePlayer(index);
            }
            if (players[index] != null) {
                if (((Player) players[index]).getState() == 0) {
                    ensurePlayer(index);
                }
                if (((Player) players[index]).getState() == 100) {
                    ((Player) players[index]).realize();
                }
                if (((Player) players[index]).getState() == 200) {
                    ((Player) players[index]).prefetch();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For example, with higherIndexPriority set and slot 5 playing, a request for 2 does nothing,
     * while a request for 7 replaces it.
     */
    public static final void switchTo(int index, boolean start) {
        // Nothing happens when keepCurrent is set and the same index is already playing. In
        // higherIndexPriority mode, a lower index never interrupts a started higher one unless the current
        // slot is GameScreen.menuMusicIndex, 3 or 4.
        if ((!keepCurrent || !isCurrentStarted() || index != currentIndex) && (!higherIndexPriority || !isCurrentStarted() || index >= currentIndex || currentIndex == GameScreen.menuMusicIndex || currentIndex == 3 || currentIndex == 4)) {
            stopCurrent();
            if (lazyLoad && index != currentIndex) {
                deallocatePlayer(currentIndex);
            }
            prepare(index);
            // In this API a negative media time is treated as zero, so the player restarts from
            // the beginning.
            try {
                ((Player) players[index]).setMediaTime(-1);
            } catch (Exception e) {
            }
            if (start) {
                try {
                    // Plays once by default; the menu music loops three times.
                    byte loop = 1;
                    if (index == GameScreen.menuMusicIndex) {
                        loop = 3;
                    }
                    // longLoopIndex overrides the GameScreen.menuMusicIndex count. At -1 it matches no slot.
                    if (index == longLoopIndex) {
                        loop = 100;
                    }
                    ((Player) players[index]).setLoopCount(loop);
                } catch (Exception e2) {
                }
            }
            try {
                ((VolumeControl) ((Player) players[index]).getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
            }
            try {
                if (start) {
                    ((Player) players[index]).start();
                }
                // Set even when start is false. If start throws, currentIndex keeps its old value.
                currentIndex = index;
            } catch (Exception e2) {
            }
        }
    }

    public static final void init(GameScreen gameScreen) {
        instance = new MediaManager(gameScreen);
        if (limitSlots) {
            GameScreen.menuMusicIndex = 6;
        }
    }

    /**
     * An index outside the array throws inside the try and gives false.
     */
    public static final boolean isCurrentStarted() {
        try {
            return currentIndex >= 0 && players[currentIndex] != null && ((Player) players[currentIndex]).getState() == 400;
        } catch (Exception e) {
            return false;
        }
    }

    public static void stopPlayer(int index) {
        if (index >= 0 && players[index] != null) {
            try {
                if (((Player) players[index]).getState() == 400) {
                    ((Player) players[index]).stop();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike stopAll, leaves every player loaded and the loop thread running.
     */
    public static void stopAllPlayers() {
        if (players != null) {
            try {
                for (int i = 0; i < players.length; i++) {
                    stopPlayer(i);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ignores calls made before nextVibrateTime. For example, a 110 ms vibration at time 1000
     * blocks further calls until 1117.
     */
    public static void vibrate(int strength, int duration) {
        long now = System.currentTimeMillis();
        if (now >= nextVibrateTime) {
            try {
                Display.getDisplay(NET_Lizard.instance).vibrate(duration);
            } catch (Exception e) {
            }
            nextVibrateTime = now + duration + 7L;
        }
    }

    public static void vibrateDefault() {
        vibrate(35, 110);
    }
}
