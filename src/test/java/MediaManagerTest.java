/*
 * Checks that GameScreen's sound and vibration calls reach MicroEmulator. A RecordingDevice
 * records the durations that vibrate asks for, and the state helper polls MediaManager.players
 * until a slot's Player has started. Class setup installs the device, runs NET_Lizard's setup and
 * initialises MediaManager once. After each test, sound is stopped and level music is switched
 * off, so the next test starts quiet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Sound and vibration through MediaManager with MicroEmulator's own players (MIDI here). */
public class MediaManagerTest {

    /** MicroEmulator's device, recording what Display.vibrate asks of it. */
    public static class RecordingDevice extends J2SEDevice {
        /**
         * This field is static because DeviceImpl.create makes the instance and the test never
         * holds it; 0 means no vibration since the test last reset it.
         */
        static int vibrated;

        public boolean vibrate(int duration) {
            vibrated = duration;
            return true;
        }
    }

    @BeforeClass
    public static void phone() throws Exception {
        EmulatorContext context = Phone.context(new NoUiDisplayComponent());
        // Passing RecordingDevice as the device class sends vibrate calls to its override.
        DeviceFactory.setDevice(DeviceImpl.create(context, MediaManagerTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, RecordingDevice.class));
        new NET_Lizard().setup();
        // Past the first-use info screen, which only waits 3 s.
        MediaManager.init(NET_Lizard.gameScreen);
    }

    @After
    public void quiet() {
        GameScreen.stopSound();
        // Level music is reset because levelStartPlaysItsTrack turns it on.
        GameScreen.levelMusicEnabled = false;
    }

    /** The slot's state once MediaManager's thread has started it, or after a second. */
    static int state(int slot) throws InterruptedException {
        Player player = null;
        // 100 polls of 10 ms give about a second, while MediaManager's thread may not yet have
        // created or started the player.
        for (int i = 0; i < 100; i++) {
            player = (Player) MediaManager.players[slot];
            if (player != null && player.getState() == Player.STARTED) {
                break;
            }
            Thread.sleep(10);
        }
        // On timeout the last state is returned, so the caller's assertEquals reports it; a slot
        // that is still null throws here instead.
        return player.getState();
    }

    @Test
    public void soundOptionStartsAndStopsMenuMusic() throws Exception {
        Menu.itemFlags = new byte[] { 1 };
        Menu.selected = 0;
        // Volume 0 with sound off is the start that makes the decrement wrap.
        MediaManager.volume = 0;
        GameScreen.soundEnabled = false;
        // Below 0% the volume wraps to 100%: sound on.
        Menu.decrementItem();
        assertEquals(Player.STARTED, state(GameScreen.menuMusicIndex));
        // Above 100% it wraps to off.
        Menu.incrementItem();
        assertFalse(GameScreen.soundEnabled);
        // This is read at once rather than polled: the menu player only has to be no longer
        // STARTED.
        assertTrue(((Player) MediaManager.players[GameScreen.menuMusicIndex]).getState() != Player.STARTED);
    }

    @Test
    public void levelStartPlaysItsTrack() throws Exception {
        GameScreen.soundEnabled = true;
        GameScreen.levelMusicEnabled = true;
        GameScreen.currentLevel = 3;
        GameScreen.playMenuMusic();
        assertEquals(Player.STARTED, state(GameScreen.menuMusicIndex));
        // This keeps slot 0's object, so the next assertion can show that playLevelTrack put a new
        // player there.
        Object slotTrack = MediaManager.players[0];
        GameScreen.playLevelTrack(3);
        assertNotSame(slotTrack, MediaManager.players[0]);
        assertEquals(Player.STARTED, state(0));
        // Starting the level track also stops the menu music.
        assertTrue(((Player) MediaManager.players[GameScreen.menuMusicIndex]).getState() != Player.STARTED);
    }

    @Test
    public void shotPlaysItsEffect() throws Exception {
        GameScreen.soundEnabled = true;
        GameScreen.currentLevel = 1;
        // With level 1 set, effect 2 is expected to play in slot 2.
        GameScreen.playSoundUnlessZero(2);
        assertEquals(Player.STARTED, state(2));
    }

    @Test
    public void hitVibratesOnlyWithVibrationOn() {
        RecordingDevice.vibrated = 0;
        GameScreen.vibrationEnabled = false;
        GameScreen.vibrate();
        assertEquals(0, RecordingDevice.vibrated);
        GameScreen.vibrationEnabled = true;
        GameScreen.vibrate();
        // 110 is the duration that GameScreen.vibrate passes to the device.
        assertEquals(110, RecordingDevice.vibrated);
    }
}
