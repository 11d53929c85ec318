import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Playing, in order on one running game: new game on Easy to level 1's first frames, a shot kills
 * the enemy ahead (actor 1), the keys move, turn and look, walking back takes the weapon item on
 * the way and the exit cell loads level 2, which Continue and Level select in the main menu then
 * offer; Reset progress clears it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@ClassRule
	public static TemporaryFolder stores = new TemporaryFolder();
	static Phone phone;
	/** One unit of the 16.16 positions; resting actors keep a drift below it. */
	static final int UNIT = 1 << 16;

	@BeforeClass
	public static void start() {
		phone = new Phone(stores.getRoot());
		phone.toMainMenu();
	}

	/** Waits for the level's scene to end. */
	static void play() {
		phone.waitFor("play", () -> !(Boolean) phone.get("GameScreen.menuActive") && !(Boolean) phone.get("ScriptRunner.running"));
	}

	static int actor(int i, String name) throws Exception {
		Object a = ((Object[]) phone.get("Game.actors"))[i];
		return Phone.toInt(Phone.field(a.getClass(), a, name));
	}

	static int[] camera() throws Exception {
		return ((int[]) phone.get("Game.cameraPos")).clone();
	}

	@Test
	public void a_newGameAsksTheDifficultyAndRunsLevelOne() throws Exception {
		phone.newGame();
		play();
		assertEquals((byte) 0, phone.get("ActorAI.difficulty"));
		assertEquals(0, phone.get("Game.cameraCell"));
		assertEquals(100, actor(0, "health"));
		// The items beside the start give slots 1 and 2; slot 4's item lies on the way to the exit.
		assertEquals("[1, 1, 1, 0, 0]", Arrays.toString(Arrays.copyOf((byte[]) phone.get("Game.weaponsOwned"), 5)));
		short step = (Short) phone.get("Game.swayAngle");
		phone.frames(2);
		assertNotEquals(step, phone.get("Game.swayAngle"));
		int[] view = (int[]) phone.get("Game.frameBuffer");
		assertTrue(Arrays.stream(view).filter(rgb -> rgb != 0).count() > view.length / 2);
	}

	@Test
	public void b_shotsKillTheEnemyAhead() throws Exception {
		for (int i = 0; i < 20 && actor(1, "dead") == 0; i++) {
			phone.press(KEY_NUM5);
			phone.frames(4);
		}
		assertEquals(1, actor(1, "dead"));
		assertTrue(actor(1, "health") <= 0);
		assertTrue((Short) phone.get("GameScreen.points") > 0);
		assertEquals(0, actor(0, "dead"));
	}

	@Test
	public void c_keysMoveTurnAndLookAsApplyKeysMapsThem() throws Exception {
		// Heading 180 faces +y: 2 walks along it, 8 back, 7 steps aside, 1 looks.
		int[] at = camera();
		phone.hold(KEY_NUM2, 4);
		int[] now = camera();
		assertTrue(now[1] > at[1] + UNIT);
		assertEquals(at[0], now[0], UNIT);
		phone.hold(KEY_NUM8, 4);
		assertTrue(camera()[1] < now[1] - UNIT);
		at = camera();
		phone.hold(KEY_NUM7, 4);
		assertTrue(Math.abs(camera()[0] - at[0]) > UNIT);
		int heading = (Integer) phone.get("Game.cameraYaw"), pitch = (Integer) phone.get("Game.targetPitch");
		phone.hold(KEY_NUM4, 3);
		assertNotEquals(heading, phone.get("Game.cameraYaw"));
		phone.hold(KEY_NUM6, 3);
		phone.hold(KEY_NUM1, 3);
		assertNotEquals(pitch, phone.get("Game.targetPitch"));
		pitch = (Integer) phone.get("Game.targetPitch");
		// View B (the in-game menu's View entry) swaps them: 7 looks and 1 steps aside.
		phone.press('#');
		phone.choose(58);
		phone.press('#');
		phone.waitFor("play", () -> !(Boolean) phone.get("GameScreen.menuActive"));
		at = camera();
		phone.hold(KEY_NUM7, 3);
		assertNotEquals(pitch, phone.get("Game.targetPitch"));
		assertEquals(at[0], camera()[0], UNIT);
		phone.hold(KEY_NUM1, 4);
		assertTrue(Math.abs(camera()[0] - at[0]) > UNIT);
	}

	@Test
	public void d_theExitLoadsTheNextLevelWhichTheMainMenuOffers() throws Exception {
		short points = (Short) phone.get("GameScreen.points");
		for (int i = 0; i < 60 && ((byte[]) phone.get("Game.weaponsOwned"))[4] == 0; i++) {
			phone.hold(KEY_NUM8, 2);
		}
		assertEquals(1, ((byte[]) phone.get("Game.weaponsOwned"))[4]);
		assertEquals((byte) 1, phone.get("GameScreen.currentLevel"));
		phone.hold(KEY_NUM8, 120);
		assertEquals((byte) 2, phone.get("GameScreen.currentLevel"));
		assertEquals(2, phone.get("GameScreen.highestLevel"));
		// Saved after the raise: byte 19 of the store holds the highest level reached.
		assertEquals(2, ((byte[]) phone.get("Resources.cache"))[19]);
		assertEquals(points, ((short[]) phone.get("GameScreen.levelScores"))[0]);
		phone.startLevel(2);
		play();
		phone.quitToMainMenu();
		phone.choose(3);
		phone.startLevel(2);
		play();
		phone.quitToMainMenu();
		assertEquals(2, phone.get("GameScreen.highestLevel"));
		phone.choose(6);
		phone.waitForState(4);
		String[] strings = (String[]) phone.get("GameScreen.strings");
		assertEquals(Arrays.asList(strings[31], strings[32], strings[23]), Arrays.asList((String[]) phone.get("Menu.items")));
	}

	@Test
	public void e_resetProgressClearsTheLevelReachedAndKeepsTheOptions() throws Exception {
		phone.choose(23);
		phone.waitForState(1);
		phone.choose(7);
		phone.choose(42);
		phone.choose(1);
		phone.waitForState(16);
		assertEquals((byte) 1, phone.get("GameScreen.currentLevel"));
		assertEquals(0, phone.get("GameScreen.highestLevel"));
		// View B, chosen in c_, is not read back from the cleared store.
		assertEquals(1, phone.number("GameScreen.keyLayout"));
	}
}
