import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;

import static org.junit.Assert.fail;

/**
 * Test harness: runs NET_Lizard in MicroEmulator inside the test JVM, without a window. As in the
 * README's start command, the game's classes come from MicroEmulator's MIDlet class loader, so
 * tests read the game's static state with get("Menu.state"). MicroEmulator's own state is global:
 * one Phone per JVM (surefire forks a JVM per test class). Key codes are MIDP's:
 * Canvas.KEY_NUM0..9 (48..57), '#' 35, '*' 42, soft keys -6 and -7.
 */
public final class Phone {
	private volatile int frames;
	private final MIDletAccess access;

	/** Starts NET_Lizard with its record stores in the given folder. */
	public Phone(final File recordStores) {
		System.setProperty("java.awt.headless", "true");
		Logger.setLocationEnabled(false);
		final NoUiDisplayComponent screen = new NoUiDisplayComponent();
		screen.addDisplayRepaintListener(image -> frames++);
		Common emulator = new Common(context(screen));
		emulator.initParams(new ArrayList<>(Arrays.asList("NET_Lizard")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		FileRecordStoreManager stores = new FileRecordStoreManager() {
			protected File getSuiteFolder() { return recordStores; }
		};
		stores.init(emulator);
		emulator.setRecordStoreManager(stores);
		emulator.initMIDlet(true);
		access = MIDletBridge.getMIDletAccess();
	}

	/** MicroEmulator's headless context: no window, the game's resources from the classpath. */
	static EmulatorContext context(final DisplayComponent screen) {
		return new EmulatorContext() {
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay display = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return screen; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
	}

	/** The game's static field, named "Class.field" (e.g. "Menu.state"). */
	public Object get(String name) throws Exception {
		int dot = name.indexOf('.');
		return field(Class.forName(name.substring(0, dot), true, access.midlet.getClass().getClassLoader()), null,
				name.substring(dot + 1));
	}

	/** The field of that name declared by type, of owner (null for a static field). */
	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** get(name) as an int, a boolean as 1 or 0. */
	public int number(String name) throws Exception {
		return toInt(get(name));
	}

	/** A number as an int, a boolean as 1 or 0. */
	public static int toInt(Object value) {
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
	}

	/** Waits until the game has painted n more frames, or has ended. */
	public void frames(int n) {
		final int until = frames + n;
		waitFor(n + " frames", () -> frames >= until || ended());
	}

	/** Presses and releases a key, with two frames after each. */
	public void press(int key) {
		access.getDisplayAccess().keyPressed(key);
		frames(2);
		if (!ended()) {
			access.getDisplayAccess().keyReleased(key);
			frames(2);
		}
	}

	/** Holds a key down for n frames, then releases it. */
	public void hold(int key, int n) {
		access.getDisplayAccess().keyPressed(key);
		frames(n);
		access.getDisplayAccess().keyReleased(key);
		frames(2);
	}

	/** From the start: passes the intro with 5, answers the sound prompt No, waits for the main menu. */
	public void toMainMenu() {
		waitFor("intro", () -> (Boolean) get("GameScreen.loading") && (Byte) get("Menu.progressValue") > 100);
		press(Canvas.KEY_NUM5);
		waitForState(0);
		press(Canvas.KEY_NUM5);
		waitForState(1);
	}

	/** Waits until the menu state Menu.state is the given one and its screen is built. */
	public void waitForState(int state) {
		waitFor("menu state " + state, () -> (Byte) get("Menu.state") == state && (Byte) get("Menu.lastState") == state);
	}

	/** Moves the highlight down to the menu entry showing GameScreen.strings[label]. */
	public void highlight(int label) throws Exception {
		String text = ((String[]) get("GameScreen.strings"))[label];
		waitFor("entry " + text, () -> Arrays.asList((String[]) get("Menu.items")).contains(text));
		while (!text.equals(((String[]) get("Menu.items"))[(Short) get("Menu.selected")])) {
			press(Canvas.KEY_NUM8);
		}
	}

	/** Highlights the entry showing GameScreen.strings[label] and presses 5. */
	public void choose(int label) throws Exception {
		highlight(label);
		press(Canvas.KEY_NUM5);
	}

	/** From the main menu: a new game on Easy, started past level 1's loading. */
	public void newGame() throws Exception {
		choose(2);
		waitForState(5);
		choose(20);
		startLevel(1);
	}

	/** Waits for the level's loading to end (its logo counts down from 125), then 5 starts it. */
	public void startLevel(int level) {
		waitFor("level " + level, () -> (Byte) get("GameScreen.currentLevel") == level && (Byte) get("Menu.progressValue") > 101);
		frames(2);
		press(Canvas.KEY_NUM5);
	}

	/** Leaves the game for the main menu through the in-game menu. */
	public void quitToMainMenu() throws Exception {
		press('#');
		choose(25);
		waitForState(6);
		choose(1);
		waitForState(1);
	}

	/** A condition on the game; it may read get(...). */
	public interface Check {
		boolean done() throws Exception;
	}

	/** Waits up to 30 s for the condition; the test fails if it does not come. */
	public void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!check.done()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Pauses the MIDlet as the phone does, and shows a screen of the phone's own meanwhile. */
	public void pause() {
		access.pauseApp();
		Form phoneScreen = new Form("");
		Display.getDisplay(access.midlet).setCurrent(phoneScreen);
		waitFor("the phone's screen", () -> current() == phoneScreen);
	}

	/** Starts the MIDlet again after pause(). */
	public void resume() throws Exception {
		access.startApp();
	}

	/** What the display shows now. */
	public Displayable current() {
		return Display.getDisplay(access.midlet).getCurrent();
	}

	/** True once the MIDlet has ended (MicroEmulator has moved on to its launcher). */
	public boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != access.midlet;
	}
}
