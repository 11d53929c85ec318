import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NET_Lizard starts in MicroEmulator and reaches the main menu; the menus work, a pause comes back
 * to the same screen, and Exit with its confirm ends the MIDlet.
 */
public class StartTest {
	@Rule
	public TemporaryFolder stores = new TemporaryFolder();

	@Test
	public void startsToTheMainMenuWhoseEntriesWorkAndExits() throws Exception {
		Phone phone = new Phone(stores.getRoot());
		phone.toMainMenu();
		String[] strings = (String[]) phone.get("GameScreen.strings");
		assertEquals(strings[2], ((String[]) phone.get("v.items"))[0]);
		Displayable game = phone.current();

		phone.press(Canvas.KEY_NUM8);
		assertEquals((short) 1, phone.get("v.selected"));
		phone.press(Canvas.KEY_NUM2);
		assertEquals((short) 0, phone.get("v.selected"));

		phone.choose(7);
		phone.waitForState(3);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM8);
		boolean vibration = (Boolean) phone.get("GameScreen.hasExtras");
		phone.press(Canvas.KEY_NUM6);
		assertEquals(!vibration, phone.get("GameScreen.hasExtras"));

		phone.pause();
		assertNotSame(game, phone.current());
		phone.resume();
		phone.waitFor("the game's screen back", () -> phone.current() == game);
		phone.frames(3);
		assertEquals((byte) 3, phone.get("v.state"));
		assertEquals((short) 2, phone.get("v.selected"));

		phone.press('#');
		phone.waitForState(1);
		phone.choose(8);
		phone.waitForState(14);
		assertEquals("|" + strings[8], ((String[]) phone.get("v.items"))[0]);
		phone.press('#');
		phone.waitForState(1);
		phone.choose(9);
		phone.waitForState(15);
		assertEquals("|" + strings[9], ((String[]) phone.get("v.items"))[0]);
		phone.press(-7);
		phone.waitForState(1);

		phone.choose(10);
		phone.waitForState(8);
		phone.choose(1);
		phone.waitFor("the MIDlet to end", phone::ended);
		assertTrue(stores.getRoot().list().length > 0);
	}
}
