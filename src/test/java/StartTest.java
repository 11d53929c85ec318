import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NET_Lizard starts in MicroEmulator and reaches the main menu; a pause comes back to the same
 * screen and row, and Exit with its confirm ends the MIDlet.
 */
public class StartTest {
	@Rule
	public TemporaryFolder stores = new TemporaryFolder();

	@Test
	public void startsToTheMainMenuComesBackFromAPauseAndExits() throws Exception {
		Phone phone = new Phone(stores.getRoot());
		phone.toMainMenu();
		assertEquals(((String[]) phone.get("GameScreen.strings"))[2], ((String[]) phone.get("Menu.items"))[0]);
		Displayable game = phone.current();

		phone.highlight(10);
		short exit = (Short) phone.get("Menu.selected");
		phone.pause();
		assertNotSame(game, phone.current());
		phone.resume();
		phone.waitFor("the game's screen back", () -> phone.current() == game);
		phone.frames(3);
		assertEquals((byte) 1, phone.get("Menu.state"));
		assertEquals(exit, phone.get("Menu.selected"));

		phone.press(Canvas.KEY_NUM5);
		phone.waitForState(8);
		phone.choose(1);
		phone.waitFor("the MIDlet to end", phone::ended);
	}
}
