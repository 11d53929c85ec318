/*
 * Plays the game through Phone, which reads static fields by "Class.field" name, and follows one
 * path through level 1. It starts a new game, skips the opening scene with #, then opens the
 * in-game menu with # to resume, restart, quit to the main menu and exit. Each step waits for a
 * menu state or a flag before it asks anything of the game, because the MIDlet runs on its own
 * threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In play: level 1's scene plays and Back skips it; the in-game menu resumes, restarts the level,
 * quits to the main menu and exits.
 */
public class GameMenuTest {
	/**
	 * Each test gets a fresh folder for the game's record stores.
	 */
	@Rule
	public TemporaryFolder stores = new TemporaryFolder();

	boolean sceneRuns(Phone phone) throws Exception {
		return (Boolean) phone.get("ScriptRunner.running");
	}

	@Test
	public void backSkipsTheSceneAndTheGameMenuResumesRestartsQuitsAndExits() throws Exception {
		Phone phone = new Phone(stores.getRoot());
		phone.toMainMenu();
		phone.newGame();
		assertTrue(sceneRuns(phone));
		assertFalse((Boolean) phone.get("Menu.panelOpen"));
		phone.press('#');
		assertFalse(sceneRuns(phone));
		assertFalse((Boolean) phone.get("Menu.panelOpen"));

		phone.press('#');
		phone.waitForState(2);
		assertTrue((Boolean) phone.get("GameScreen.menuActive"));
		phone.choose(3);
		assertFalse((Boolean) phone.get("GameScreen.menuActive"));

		Object actors = phone.get("Game.actors");
		phone.press('#');
		phone.choose(24);
		// A restart is recognised by a new Game.actors array, once the loading progress is gone.
		phone.waitFor("level 1 again", () -> phone.get("Game.actors") != actors && !(Boolean) phone.get("Menu.showingProgress"));
		assertTrue(sceneRuns(phone));
		assertEquals((byte) 1, phone.get("GameScreen.currentLevel"));
		phone.press('#');
		phone.quitToMainMenu();
		assertTrue((Boolean) phone.get("GameScreen.menuActive"));

		phone.newGame();
		phone.press('#');
		// The first # ends the scene, and the second opens the in-game menu.
		phone.press('#');
		phone.choose(10);
		phone.waitForState(7);
		phone.choose(1);
		phone.waitFor("the MIDlet to end", phone::ended);
	}
}
