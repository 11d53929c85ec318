import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import com.sun.net.httpserver.HttpServer;

/** NameEntry's screens driven by key, against the score server stand-in on a free localhost port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NameEntryTest {
    static HttpServer server;
    static File[] placed;
    static NameEntry entry;
    static final RecordStoreManager STORES = new MemoryRecordStoreManager();

    @BeforeClass
    public static void setUp() throws Exception {
        MIDletBridge.setMicroEmulator(stub(MicroEmulator.class));
        DeviceFactory.setDevice(new J2SEDevice());
        server = ScoreServer.start(0);
        // rcd with line 0 at the stand-in's port, rcd1 as shipped and a blank font, where Resources looks
        String rcd = new String(Files.readAllBytes(Paths.get("src/main/data/rcd")), "ISO-8859-1")
                .replaceFirst("localhost:[0-9]+", "localhost:" + server.getAddress().getPort());
        File root = new File(NameEntryTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        placed = new File[] {new File(root, Resources.toResourcePath("rcd")),
                new File(root, Resources.toResourcePath("rcd1")), new File(root, Resources.toResourcePath("cf"))};
        byte[][] data = {rcd.getBytes("ISO-8859-1"), Files.readAllBytes(Paths.get("src/main/data/rcd1")), new byte[6]};
        for (int i = 0; i < placed.length; i++) {
            FileOutputStream out = new FileOutputStream(placed[i]);
            out.write(data[i]);
            out.close();
        }
        Resources.createInstance();
        GameScreen.levelScores = new short[] {120, 45, 0, 0, 0, 0, 0, 0, 0, 0, 999};
        entry = NameEntry.getInstance(new GameScreen(), new BitmapFont());
    }

    /** The emulator as far as NameEntry needs it: record stores kept in memory. */
    static <T> T stub(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> method.getReturnType() == RecordStoreManager.class ? STORES : null));
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
        for (int i = 0; i < placed.length; i++) {
            placed[i].delete();
        }
    }

    /** Opens the online screen (menu kind 34), presses the keys one by one, and waits for it to close. */
    static void visit(int... keys) throws Exception {
        Thread screen = new Thread(() -> NameEntry.showOnlineScreen(null));
        screen.start();
        for (int key : keys) {
            // wait for the grid or a list (a send clears the key first), then past its first repaint
            while (!field("pendingKey", null).equals(0) || field("gridMode", entry).equals(field("listMode", entry))) {
                Thread.sleep(5);
            }
            Thread.sleep(200);
            assertTrue(NameEntry.onKeyPressed(key));
            NameEntry.onKeyReleased(key);
        }
        screen.join(5000);
        assertTrue(!screen.isAlive());
    }

    static Object field(String name, Object owner) throws Exception {
        return Phone.field(NameEntry.class, owner, name);
    }

    @Test
    public void a_typedNameReachesStandInAndIsKept() throws Exception {
        // A, right, B, B, left twice to the last column, up to the delete cell, delete, send, close
        visit('5', '6', '5', '5', '4', '4', '2', '5', '#', '5');
        assertTrue(entry.buildSaveText().endsWith("|AB\r\rOK\rAB *165"));
        RecordStore store = RecordStore.openRecordStore("rnms", false);
        assertEquals("AB\0", new String(store.getRecord(1), 64, 3, "ISO-8859-1"));
        store.closeRecordStore();
    }

    @Test
    public void b_keptNameIsResentOnTheNextVisit() throws Exception {
        GameScreen.levelScores[2] = 5;
        visit('5');
        assertTrue(entry.buildSaveText().endsWith("|AB\r\rOK\rAB *170"));
    }

    @Test
    public void c_serverDownShowsFailureMessageAndKeepsName() throws Exception {
        server.stop(0);
        visit('5');
        assertEquals("\r" + Resources.instance.splitRecords("rcd1")[5][0], field("message", entry));
        assertEquals("AB", NameEntry.readSavedSlot());
    }
}
