import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Host and joining side in one JVM on BlueCove's in-process emulator (bluecove.emu.rmiRegistryPort
 * 0). The link keeps its state in static fields, so each side loads its own copy of the program's
 * classes, and each side's link thread starts on its own emulated device (the default thread
 * stack at that time). A death the host reports is applied on the joining side without a link.
 */
public class BluetoothLinkTest {

	@Test(timeout = 60000)
	public void hostAndJoinerLinkExchangeStateAndEndTheLevel() throws Exception {
		// GameScreen is a Canvas, which needs a MicroEmulator device.
		DeviceFactory.setDevice(new J2SEDevice());
		final ClassLoader host = side(), joiner = side();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(newDevice());
		String hostName = (String) call(host, "host");
		BlueCoveImpl.setDefaultThreadBluetoothStackID(newDevice());
		assertNotNull(hostName);
		assertEquals(hostName, call(joiner, "search"));
		assertEquals(1, call(joiner, "connect"));
		call(host, "place", 100);
		call(joiner, "place", -200);
		// The byte-0 handshake takes up to three frames; after five more packets received state is
		// applied.
		for (int i = 0; i < 9; i++) {
			assertEquals(false, call(host, "frame"));
			assertEquals(false, call(joiner, "frame"));
		}
		assertEquals(-200, call(host, "remoteX"));
		assertEquals(100, call(joiner, "remoteX"));
		// The level's end on the host (command 2) sends code 3; the host waits until that packet is
		// exchanged, which needs a frame on the joining side. Both then load level 2 and wait for
		// a key, as after any level.
		call(host, "end");
		FutureTask<Object> hostFrame = new FutureTask<Object>(() -> call(host, "frame"));
		new Thread(hostFrame).start();
		Thread.sleep(300);
		assertFalse(hostFrame.isDone());
		FutureTask<Boolean> joinerFrames = new FutureTask<Boolean>(() -> {
			for (int i = 0; i < 4; i++)
				if ((Boolean) call(joiner, "frame"))
					return true;
			return false;
		});
		new Thread(joinerFrames).start();
		for (int i = 0; i < 300 && !(hostFrame.isDone() && joinerFrames.isDone()); i++) {
			call(host, "press");
			call(joiner, "press");
			Thread.sleep(100);
		}
		assertEquals(true, hostFrame.get());
		assertEquals(true, joinerFrames.get());
		assertEquals(2, call(host, "level"));
		assertEquals(2, call(joiner, "level"));
		// Leaving (Menu.exitToMenu) closes the link; each link thread then ends.
		assertEquals(false, call(host, "leave"));
		assertEquals(false, call(joiner, "leave"));
	}

	// Connecting with no host URL stored yet: the link thread searches and connects itself, and the
	// host's first packet loads its level.
	@Test(timeout = 60000)
	public void aJoinerWithNoStoredUrlSearchesConnectsAndLoadsTheHostsLevel() throws Exception {
		DeviceFactory.setDevice(new J2SEDevice());
		final ClassLoader host = side(), joiner = side();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(newDevice());
		assertNotNull(call(host, "host"));
		BlueCoveImpl.setDefaultThreadBluetoothStackID(newDevice());
		assertEquals(1, call(joiner, "join"));
		assertEquals(false, call(host, "leave"));
		assertEquals(false, call(joiner, "leave"));
	}

	// The joining side applies a death its host reports (byte 13 of an actor's record): an actor of
	// kind 3, which the host hides at state 7, is hidden here too, so its animation step leaves it.
	@Test
	public void aDeadKindThreeActorFromTheHostIsHiddenAndNoLongerAnimated() {
		DeviceFactory.setDevice(new J2SEDevice());
		Side.setUp(0);
		GameScreen.syncCountdown = 0;
		Game.actorCount = 3;
		Game.actors = new Actor[] { new Actor(), new Actor(), new Actor() };
		Actor actor = Game.actors[1];
		actor.kind = 3;
		actor.health = 1024;
		actor.visible = true;
		byte[] received = GameScreen.link.recvBuffer;
		// Bytes 3 to 6 name pending effects; -1 is none.
		Arrays.fill(received, 3, 7, (byte) -1);
		// Record 1 starts at 7 + 19: death code 7 in byte 13, health 0 in byte 14.
		received[26 + 13] = 7;

		GameScreen.syncAsClient();
		Sequencer.step(actor);

		assertTrue(actor.dead);
		assertFalse(actor.visible);
	}

	static Object newDevice() throws Exception {
		EmulatorTestsHelper.useThreadLocalEmulator();
		Object id = BlueCoveImpl.getThreadBluetoothStackID();
		BlueCoveImpl.releaseThreadBluetoothStack();
		return id;
	}

	// Loads the default-package classes (the program's and Side) again; everything else is shared.
	static ClassLoader side() {
		URL[] urls = { BluetoothLink.class.getProtectionDomain().getCodeSource().getLocation(),
				Side.class.getProtectionDomain().getCodeSource().getLocation() };
		return new URLClassLoader(urls, BluetoothLinkTest.class.getClassLoader()) {
			protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.indexOf('.') >= 0)
					return super.loadClass(name, resolve);
				Class c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}
		};
	}

	static Object call(ClassLoader side, String name, Object... args) throws Exception {
		for (Method m : side.loadClass("BluetoothLinkTest$Side").getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** One device: drives its copy of Menu's link menu, and of GameScreen's link handling. */
	public static class Side {
		static GameScreen screen;

		static void setUp(int x) {
			GameScreen.link = new BluetoothLink(385);
			Game.actorCount = 2;
			Game.actors = new Actor[] { new Actor(), new Actor() };
			Game.actors[0].x = x << 16;
			Game.destroyedEntityLog = new byte[] { -1, -1, -1, -1 };
			Game.peerDestroyedEntities = new byte[4];
			Game.clipOutVertices = new Vertex[1];
			screen = new GameScreen();
		}

		// What the game has loaded before its menus: resources, strings and font, and the link.
		static void start() {
			Resources.createInstance();
			screen = new GameScreen();
			screen.loadStrings();
			GameScreen.levelScores = new short[11];
			GameScreen.link = new BluetoothLink(385);
		}

		// Selects entry i of the link menu (state 20), or of the list that is shown.
		static void choose(int i) {
			Menu.updateState();
			Menu.selected = (short) i;
			Menu.select();
		}

		// The host entry: serve the link, start level 1 and wait for a peer.
		static String host() throws Exception {
			start();
			Menu.state = 20;
			choose(0);
			assertEquals(2, Menu.state);
			while (BluetoothLink.connectionUrl == null)
				Thread.sleep(10);
			return GameScreen.link.localName;
		}

		// The join entry: search devices and services, then show the host's name.
		static String search() throws Exception {
			start();
			Menu.state = 20;
			choose(1);
			while (BluetoothLink.running)
				Thread.sleep(10);
			assertNotNull(BluetoothLink.connectionUrl);
			return GameScreen.link.remoteName;
		}

		// Selecting the host's name connects (Menu.joinLinkGame) and loads the level it sends.
		static int connect() throws Exception {
			choose(0);
			assertTrue(BluetoothLink.connected);
			assertEquals(2, Menu.state);
			return level();
		}

		// Menu.joinLinkGame before any search has stored the host's URL.
		static int join() throws Exception {
			start();
			Menu.joinLinkGame();
			assertTrue(BluetoothLink.connected);
			assertEquals(2, Menu.state);
			return level();
		}

		static void place(int x) {
			Game.actors[0].x = x << 16;
		}

		static void press() {
			screen.keyPressed(Canvas.KEY_NUM5);
			screen.keyReleased(Canvas.KEY_NUM5);
		}

		static int level() {
			return GameScreen.currentLevel;
		}

		// One frame of GameScreen's link handling once the link thread has exchanged a packet.
		static boolean frame() throws Exception {
			for (int i = 0; i < 500 && !BluetoothLink.ioDone; i++)
				Thread.sleep(10);
			Method m = GameScreen.class.getDeclaredMethod("handleLinkState");
			m.setAccessible(true);
			return ((Boolean) m.invoke(screen)).booleanValue();
		}

		// The peer's player is the last actor on both sides.
		static int remoteX() {
			return Game.actors[Game.actorCount - 1].x >> 16;
		}

		static boolean leave() throws Exception {
			GameScreen.link.closeConnections();
			for (int i = 0; i < 500 && BluetoothLink.running; i++)
				Thread.sleep(10);
			return BluetoothLink.running;
		}

		// Game.checkLevelExit sets this at the level's end in link mode.
		static void end() {
			GameScreen.linkCommand = 2;
		}
	}
}
