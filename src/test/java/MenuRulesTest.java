import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules of menu navigation, of the text screens and of option cycling, on one running game. */
public class MenuRulesTest {
	@ClassRule
	public static TemporaryFolder stores = new TemporaryFolder();
	static Phone phone;

	@BeforeClass
	public static void start() {
		phone = new Phone(stores.getRoot());
		phone.toMainMenu();
	}

	@After
	public void backToMainMenu() {
		phone.waitForState(1);
	}

	void moveTo(int row) throws Exception {
		while (phone.number("Menu.selected") != row) {
			phone.press(Canvas.KEY_NUM2);
		}
	}

	@Test
	public void downScrollsOneRowPastThePageAndWrapsToTheTop() throws Exception {
		moveTo(0);
		int count = phone.number("Menu.itemCount"), page = phone.number("Menu.visibleCount");
		for (int i = 0; i < page; i++) {
			phone.press(Canvas.KEY_NUM8);
		}
		assertEquals(page, phone.number("Menu.selected"));
		assertEquals(1, phone.number("Menu.scrollTop"));
		while (phone.number("Menu.selected") != count - 1) {
			phone.press(Canvas.KEY_NUM8);
		}
		phone.press(Canvas.KEY_NUM8);
		assertEquals(0, phone.number("Menu.selected"));
		assertEquals(0, phone.number("Menu.scrollTop"));
	}

	@Test
	public void upFromTheTopWrapsToTheLastPage() throws Exception {
		moveTo(0);
		phone.press(Canvas.KEY_NUM2);
		assertEquals(phone.number("Menu.itemCount") - 1, phone.number("Menu.selected"));
		assertEquals(phone.number("Menu.itemCount") - phone.number("Menu.visibleCount"), phone.number("Menu.scrollTop"));
	}

	@Test
	public void backReturnsToTheRowLeftAndFromTheMainMenuAsksToQuit() throws Exception {
		phone.highlight(7);
		int row = phone.number("Menu.selected");
		phone.press(Canvas.KEY_NUM5);
		phone.waitForState(3);
		phone.press('#');
		phone.waitForState(1);
		assertEquals(row, phone.number("Menu.selected"));
		phone.press('#');
		phone.waitForState(8);
		phone.choose(0);
	}

	@Test
	public void helpAndAboutShowTheirTextsAndOnlyAboutTypesHash() throws Exception {
		String[] strings = (String[]) phone.get("GameScreen.strings");
		phone.choose(8);
		phone.waitForState(14);
		assertEquals("|" + strings[8], ((String[]) phone.get("Menu.items"))[0]);
		phone.press('#');
		phone.waitForState(1);
		phone.choose(9);
		phone.waitForState(15);
		assertEquals("|" + strings[9], ((String[]) phone.get("Menu.items"))[0]);
		phone.press('#');
		assertEquals(15, phone.number("Menu.state"));
		phone.press(-7);
		// A code shorter than five keys, then the left soft key (a 5 that types nothing), goes back.
		phone.waitForState(1);
		phone.choose(9);
		phone.waitForState(15);
		phone.press('#');
		phone.press(Canvas.KEY_NUM2);
		phone.press(-6);
		phone.waitForState(1);
	}

	void flips(int label, String option, boolean withSix) throws Exception {
		phone.highlight(label);
		int value = phone.number(option);
		phone.press(Canvas.KEY_NUM6);
		assertEquals(withSix ? 1 - value : value, phone.number(option));
		phone.press(Canvas.KEY_NUM5);
		assertEquals(withSix ? value : 1 - value, phone.number(option));
	}

	@Test
	public void optionsCycleThroughTheirValues() throws Exception {
		phone.choose(7);
		phone.waitForState(3);
		// Volume, off after the sound prompt's No: steps are 10, 6 up to 10 turns the sound on and 4
		// down to 0 turns it off (MediaManagerTest has the wraps at 0 and 100).
		phone.highlight(16);
		assertEquals(0, phone.number("MediaManager.volume"));
		phone.press(Canvas.KEY_NUM6);
		assertEquals(10, phone.number("MediaManager.volume"));
		assertEquals(1, phone.number("GameScreen.soundEnabled"));
		phone.press(Canvas.KEY_NUM4);
		assertEquals(0, phone.number("MediaManager.volume"));
		assertEquals(0, phone.number("GameScreen.soundEnabled"));
		// Level music and vibration flip with 6 and with 5.
		flips(44, "GameScreen.levelMusicEnabled", true);
		flips(17, "GameScreen.vibrationEnabled", true);
		// Speed: 6 counts up to 4 and wraps to 0; 4 wraps from 0 to 4.
		phone.highlight(41);
		int speed = phone.number("GameScreen.turnSpeed");
		while (speed != 0) {
			phone.press(Canvas.KEY_NUM6);
			assertEquals((speed + 1) % 5, phone.number("GameScreen.turnSpeed"));
			speed = (speed + 1) % 5;
		}
		phone.press(Canvas.KEY_NUM4);
		assertEquals(4, phone.number("GameScreen.turnSpeed"));
		// These change with 5 only: 6 leaves them.
		flips(61, "GameScreen.turnAcceleration", false);
		flips(67, "GameScreen.autoAim", false);
		flips(58, "GameScreen.keyLayout", false);
		phone.choose(23);
	}
}
