import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Options and progress kept in the record store by Game.saveGame / Game.loadSaveData, on MicroEmulator's own
 * RecordStore (in-memory store manager, no window); PlayTest has a level's end and Reset progress
 * in the game.
 */
public class RecordsTest {
	@Before
	public void emptyStore() {
		final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
				MicroEmulator.class.getClassLoader(), new Class[] { MicroEmulator.class },
				(proxy, method, args) -> "getRecordStoreManager".equals(method.getName()) ? store : null));
		GameScreen.levelScores = new short[11];
	}

	/** What a new start of the MIDlet does: read the store afresh, options included. */
	private static void restart() {
		Resources.cache = new byte[400];
		Resources.loadFromStore = true;
		Game.loadSaveData(false, true);
	}

	@Test
	public void freshStoreLoadsDefaultsAndKeepsThemAfterRestart() {
		MediaManager.volume = 0;
		GameScreen.unusedFlagU = GameScreen.autoAim = false;
		GameScreen.currentLevel = 5;
		GameScreen.highestLevel = 7;
		GameScreen.keyLayout = 1;
		GameScreen.levelScores[2] = 9;
		for (int run = 0; run < 2; run++) {
			restart();
			assertFalse(GameScreen.freshStore);
			assertEquals(60, MediaManager.volume);
			assertTrue(GameScreen.unusedFlagU && GameScreen.autoAim && GameScreen.vibrationEnabled);
			assertEquals(1, GameScreen.currentLevel);
			assertEquals(0, GameScreen.highestLevel);
			assertEquals(0, GameScreen.keyLayout);
			assertArrayEquals(new short[11], GameScreen.levelScores);
		}
	}

	@Test
	public void everyStoredFieldSurvivesRestart() {
		restart();
		// A level completed (progress saved), then options changed and the game quit.
		GameScreen.currentLevel = 3;
		ActorAI.difficulty = 2;
		GameScreen.highestLevel = 3;
		byte[] owned = { 1, 1, 0, 1, 0, 0, 1 };
		System.arraycopy(owned, 0, Game.weaponsOwned, 0, 7);
		for (int i = 0; i < 7; i++) {
			Game.clipAmmo[i] = (byte) (10 + i);
			Game.reserveAmmo[i] = (byte) (20 + i);
		}
		Game.weaponCycleSlot = 4;
		Game.currentWeapon = 5;
		short[] scores = new short[11];
		for (int i = 0; i < 11; i++)
			scores[i] = (short) (1000 * i + 200);
		System.arraycopy(scores, 0, GameScreen.levelScores, 0, 11);
		Game.saveGame(true, false);
		MediaManager.volume = 30;
		GameScreen.unusedFlagU = GameScreen.turnAcceleration = GameScreen.autoAim = GameScreen.vibrationEnabled = false;
		GameScreen.unusedFlagG = true;
		GameScreen.turnSpeed = 3;
		GameScreen.keyLayout = 1;
		Game.saveGame(false, true);

		MediaManager.volume = 0;
		GameScreen.unusedFlagU = GameScreen.turnAcceleration = GameScreen.autoAim = GameScreen.vibrationEnabled = true;
		GameScreen.unusedFlagG = false;
		GameScreen.turnSpeed = GameScreen.keyLayout = GameScreen.currentLevel = ActorAI.difficulty = Game.weaponCycleSlot = 0;
		GameScreen.highestLevel = Game.currentWeapon = 0;
		for (int i = 0; i < 7; i++)
			Game.weaponsOwned[i] = Game.clipAmmo[i] = Game.reserveAmmo[i] = 0;
		GameScreen.levelScores = new short[11];
		restart();

		assertEquals(30, MediaManager.volume);
		assertFalse(GameScreen.unusedFlagU || GameScreen.turnAcceleration || GameScreen.autoAim || GameScreen.vibrationEnabled);
		assertTrue(GameScreen.unusedFlagG);
		assertEquals(3, GameScreen.turnSpeed);
		assertEquals(1, GameScreen.keyLayout);
		assertEquals(3, GameScreen.currentLevel);
		assertEquals(2, ActorAI.difficulty);
		assertEquals(3, GameScreen.highestLevel);
		assertArrayEquals(owned, Game.weaponsOwned);
		assertArrayEquals(new byte[] { 10, 11, 12, 13, 14, 15, 16 }, Game.clipAmmo);
		assertArrayEquals(new byte[] { 20, 21, 22, 23, 24, 25, 26 }, Game.reserveAmmo);
		assertEquals(4, Game.weaponCycleSlot);
		assertEquals(5, Game.currentWeapon);
		assertArrayEquals(scores, GameScreen.levelScores);
	}

	@Test
	public void anEarlierLevelSavedAfterALaterOneLeavesItsBlockAndTheScores() {
		restart();
		// Level 4 reached with ammo 9, then level 2 chosen in Select level and completed.
		GameScreen.currentLevel = 4;
		Game.clipAmmo[0] = 9;
		Game.saveGame(true, false);
		GameScreen.currentLevel = 3;
		Game.clipAmmo[0] = 0;
		GameScreen.levelScores[1] = 700;
		Game.saveGame(true, false);

		// Select level: level 4 again.
		GameScreen.currentLevel = 4;
		GameScreen.levelScores = new short[11];
		Game.loadSaveData(true, false);
		assertEquals(9, Game.clipAmmo[0]);
		assertEquals(700, GameScreen.levelScores[1]);
	}
}
