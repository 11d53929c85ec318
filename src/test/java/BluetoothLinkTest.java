import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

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
		String hostName = (String) call(host, "host", 12);
		BlueCoveImpl.setDefaultThreadBluetoothStackID(newDevice());
		assertNotNull(hostName);
		assertEquals(hostName, call(joiner, "search"));
		assertEquals(12, call(joiner, "connect"));
		// The byte-0 handshake takes two frames; after five more packets received state is applied.
		for (int i = 0; i < 8; i++) {
			assertEquals(false, call(host, "frame"));
			assertEquals(false, call(joiner, "frame"));
		}
		assertEquals(-200, call(host, "remoteX"));
		assertEquals(100, call(joiner, "remoteX"));
		// The level's end on the host (command 2) sends code 3; the host waits until that packet is
		// exchanged, which needs a frame on the joining side.
		call(host, "end");
		FutureTask<Object> hostFrame = new FutureTask<Object>(() -> call(host, "frame"));
		new Thread(hostFrame).start();
		Thread.sleep(300);
		assertFalse(hostFrame.isDone());
		boolean joinerEnded = false;
		for (int i = 0; i < 4 && !joinerEnded; i++)
			joinerEnded = ((Boolean) call(joiner, "frame")).booleanValue();
		assertTrue(joinerEnded);
		assertEquals(true, hostFrame.get());
		// Leaving (v.enterState) closes the link; each link thread then ends.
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
		f.m_bUS = 3;
		f.m_mar_cp = new Actor[] { new Actor(), new Actor(), new Actor() };
		Actor actor = f.m_mar_cp[1];
		actor.kind = 3;
		actor.health = 1024;
		actor.visible = true;
		byte[] received = GameScreen.link.recvBuffer;
		// Bytes 3 to 6 name pending effects; -1 is none.
		Arrays.fill(received, 3, 7, (byte) -1);
		// Record 1 starts at 7 + 19: death code 7 in byte 13, health 0 in byte 14.
		received[26 + 13] = 7;

		GameScreen.writeLocalState();
		Sequencer.step(actor);

		assertTrue(actor.hit);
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

	/** One device: drives its copy of BluetoothLink and GameScreen as v and GameScreen do. */
	public static class Side {
		static GameScreen screen;

		static void setUp(int x) {
			GameScreen.link = new BluetoothLink(385);
			f.m_bUS = 2;
			f.m_mar_cp = new Actor[] { new Actor(), new Actor() };
			f.m_mar_cp[0].startX = x << 16;
			f.m_Zar_B = new byte[] { -1, -1, -1, -1 };
			f.m_aaar_B = new byte[4];
			f.m_Rar_ce = new Vertex[1];
			screen = new GameScreen();
		}

		// v's host entry: serve the link with the level in GameScreen.progress and wait for a peer.
		static String host(int level) throws Exception {
			setUp(100);
			GameScreen.progress = (byte) level;
			BluetoothLink.isServer = true;
			GameScreen.link.start();
			while (BluetoothLink.connectionUrl == null)
				Thread.sleep(10);
			return GameScreen.link.localName;
		}

		// v's join entry: search devices and services, then show the host's name.
		static String search() throws Exception {
			setUp(-200);
			v.resetBackground();
			while (BluetoothLink.running)
				Thread.sleep(10);
			assertNotNull(BluetoothLink.connectionUrl);
			return GameScreen.link.remoteName;
		}

		// The link part of v.runLoader: connect and receive the level byte.
		static int connect() throws Exception {
			BluetoothLink.isServer = false;
			BluetoothLink.running = true;
			GameScreen.link.reconnect = false;
			GameScreen.link.lastResult = 0;
			GameScreen.link.start();
			while (GameScreen.link.lastResult == 0)
				Thread.sleep(10);
			assertEquals(1, GameScreen.link.lastResult);
			assertTrue(BluetoothLink.connected);
			return GameScreen.progress;
		}

		// One frame of GameScreen's link handling once the link thread has exchanged a packet.
		static boolean frame() throws Exception {
			for (int i = 0; i < 500 && !BluetoothLink.ioDone; i++)
				Thread.sleep(10);
			Method m = GameScreen.class.getDeclaredMethod("handleLinkState");
			m.setAccessible(true);
			return ((Boolean) m.invoke(screen)).booleanValue();
		}

		static int remoteX() {
			return f.m_mar_cp[1].startX >> 16;
		}

		static boolean leave() throws Exception {
			GameScreen.link.closeConnections();
			for (int i = 0; i < 500 && BluetoothLink.running; i++)
				Thread.sleep(10);
			return BluetoothLink.running;
		}

		// f._PZ sets this at the level's end in link mode.
		static void end() {
			GameScreen.command = 2;
		}
	}
}
