import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The terminal next to level 1's start: 0 opens its menu, which looks through a camera and turns
 * it, shows the level's briefing and opens the console (ConsoleGame); '#' leaves each.
 */
public class UnitMenuTest {
	@Rule
	public TemporaryFolder stores = new TemporaryFolder();

	static int field(Object entity, String name) throws Exception {
		return Phone.toInt(Phone.field(entity.getClass(), entity, name));
	}

	@Test
	public void terminalTakesACameraShowsTheBriefingAndOpensTheConsole() throws Exception {
		Phone phone = new Phone(stores.getRoot());
		phone.toMainMenu();
		phone.newGame();
		phone.press('#');
		phone.press(Canvas.KEY_NUM0);
		phone.waitForState(25);

		phone.choose(53);
		phone.waitForState(26);
		phone.choose(57);
		phone.waitForState(27);
		phone.choose(58);
		assertFalse((Boolean) phone.get("Menu.panelOpen"));
		Object camera = ((Object[]) phone.get("Game.placedObjects"))[phone.number("Game.focusedEntity")];
		assertEquals(field(camera, "x"), ((int[]) phone.get("Game.cameraPos"))[0]);
		int heading = field(camera, "yaw");
		phone.press(Canvas.KEY_NUM4);
		assertNotEquals(heading, field(camera, "yaw"));
		phone.press('#');
		phone.waitForState(26);
		assertEquals(-1, phone.number("Game.focusedEntity"));
		phone.press('#');
		phone.waitForState(25);

		phone.choose(54);
		phone.waitForState(28);
		assertTrue(phone.number("Menu.itemCount") > phone.number("Menu.visibleCount"));
		phone.press(Canvas.KEY_NUM8);
		assertEquals(1, phone.number("Menu.scrollTop"));
		phone.press('#');
		phone.waitForState(25);

		phone.choose(55);
		assertTrue((Boolean) phone.get("GameScreen.consoleGameActive"));
		assertEquals(0, phone.number("ConsoleGame.cursor"));
		phone.press(Canvas.KEY_NUM6);
		assertEquals(1, phone.number("ConsoleGame.cursor"));
		phone.press('#');
		assertFalse((Boolean) phone.get("GameScreen.consoleGameActive"));
		assertEquals(25, phone.number("Menu.state"));
		phone.press('#');
		phone.waitForState(2);
		assertFalse((Boolean) phone.get("Menu.panelOpen"));
	}
}
