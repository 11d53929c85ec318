import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules of menu navigation and option cycling, on one running game. */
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

	int number(String name) throws Exception {
		Object value = phone.get(name);
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
	}

	void moveTo(int row) throws Exception {
		while (number("v.selected") != row) {
			phone.press(Canvas.KEY_NUM2);
		}
	}

	@Test
	public void downScrollsOneRowPastThePageAndWrapsToTheTop() throws Exception {
		moveTo(0);
		int count = number("v.itemCount"), page = number("v.visibleCount");
		for (int i = 0; i < page; i++) {
			phone.press(Canvas.KEY_NUM8);
		}
		assertEquals(page, number("v.selected"));
		assertEquals(1, number("v.scrollTop"));
		while (number("v.selected") != count - 1) {
			phone.press(Canvas.KEY_NUM8);
		}
		phone.press(Canvas.KEY_NUM8);
		assertEquals(0, number("v.selected"));
		assertEquals(0, number("v.scrollTop"));
	}

	@Test
	public void upFromTheTopWrapsToTheLastPage() throws Exception {
		moveTo(0);
		phone.press(Canvas.KEY_NUM2);
		assertEquals(number("v.itemCount") - 1, number("v.selected"));
		assertEquals(number("v.itemCount") - number("v.visibleCount"), number("v.scrollTop"));
	}

	@Test
	public void backReturnsToTheRowLeftAndFromTheMainMenuAsksToQuit() throws Exception {
		phone.highlight(7);
		int row = number("v.selected");
		phone.press(Canvas.KEY_NUM5);
		phone.waitForState(3);
		phone.press('#');
		phone.waitForState(1);
		assertEquals(row, number("v.selected"));
		phone.press('#');
		phone.waitForState(8);
		phone.choose(0);
	}

	@Test
	public void inAboutHashIsTypedAndTheSoftKeyGoesBack() throws Exception {
		phone.choose(9);
		phone.waitForState(15);
		phone.press('#');
		assertEquals(15, number("v.state"));
		phone.press(-7);
	}

	void flips(int label, String option, boolean withSix) throws Exception {
		phone.highlight(label);
		int value = number(option);
		phone.press(Canvas.KEY_NUM6);
		assertEquals(withSix ? 1 - value : value, number(option));
		phone.press(Canvas.KEY_NUM5);
		assertEquals(withSix ? value : 1 - value, number(option));
	}

	@Test
	public void optionsCycleThroughTheirValues() throws Exception {
		phone.choose(7);
		phone.waitForState(3);
		// Volume, off after the sound prompt's No: 4 wraps from 0 to 100 and turns the sound on,
		// steps are 10, and 6 from 100 turns it off at 0.
		phone.highlight(16);
		assertEquals(0, number("MediaManager.volume"));
		phone.press(Canvas.KEY_NUM4);
		assertEquals(100, number("MediaManager.volume"));
		assertEquals(1, number("GameScreen.soundEnabled"));
		phone.press(Canvas.KEY_NUM4);
		assertEquals(90, number("MediaManager.volume"));
		phone.press(Canvas.KEY_NUM6);
		phone.press(Canvas.KEY_NUM6);
		assertEquals(0, number("MediaManager.volume"));
		assertEquals(0, number("GameScreen.soundEnabled"));
		// Level music and vibration flip with 6 and with 5.
		flips(44, "GameScreen.connected", true);
		flips(17, "GameScreen.hasExtras", true);
		// Speed: 6 counts up to 4 and wraps to 0; 4 wraps from 0 to 4.
		phone.highlight(41);
		int speed = number("GameScreen.slotOffset");
		while (speed != 0) {
			phone.press(Canvas.KEY_NUM6);
			assertEquals((speed + 1) % 5, number("GameScreen.slotOffset"));
			speed = (speed + 1) % 5;
		}
		phone.press(Canvas.KEY_NUM4);
		assertEquals(4, number("GameScreen.slotOffset"));
		// These change with 5 only: 6 leaves them.
		flips(61, "GameScreen.unusedFlagL", false);
		flips(67, "GameScreen.unusedFlagX", false);
		flips(58, "GameScreen.viewMode", false);
		phone.choose(23);
	}
}
