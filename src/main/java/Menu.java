/*
 * Builds and draws a numbered set of menu screens and turns key presses into setting changes or
 * state changes. Input handlers such as select, goBack and moveDown only change state; the next
 * updateState call sees the change and runs setState. setState calls one builder, which appends
 * three-char entries through addEntry, and then layoutItems decodes them into the items, itemKinds
 * and itemFlags arrays. Text screens instead fill items directly and set listMode. paint chooses a
 * painter from showingProgress, state and listMode, and every piece of state is a static field
 * shared by these methods.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Menu {
/**
 * select sets this to 16 each time it reaches the item-kind dispatch.
 */
static int animTimer = 0;
static boolean allLevelsUnlocked = false;
static boolean unusedCheat;
static boolean godMode = false;
/**
 * The action kind of each row, decoded from the second char of its entry; select switches on it to
 * pick the next state or action.
 */
static byte[] itemKinds;
/**
 * Flipped together with GameScreen.menuActive in togglePanel, and cleared wherever a level starts.
 */
static boolean panelOpen;
static short lineHeight;
static short rowHeight;
/**
 * Selection in the main menu when a submenu was opened; setState restores it when state 1 is
 * rebuilt.
 */
static short returnIndex = 0;
/**
 * setState copies this into scrollTop when navDirection is negative.
 */
static short savedScroll = 0;
/**
 * Number of lines of the current message that paintMessage has fully revealed.
 */
static byte visibleLines;
/**
 * While set, paint draws only paintProgress; set around level loads and unloads.
 */
static boolean showingProgress = false;
/**
 * Index into GameScreen.strings for the title; a negative value draws no title. In states 25 and
 * 27 it is a number appended to a label instead.
 */
static int titleIndex = 0;
/**
 * Rows that fit the visible area, capped at itemCount by computeLayout.
 */
static int visibleCount;
static short centerY;
static short areaHeight;
static int itemCount;
/**
 * Starts at -1, so the first updateState differs from state 0 and builds the sound prompt.
 */
static byte lastState = -1;
static byte state = 0;
static byte focusRow;
static String[] items;
static boolean showMessage;
/**
 * Index of the first row drawn; painters draw rows scrollTop to scrollTop+visibleCount-1.
 */
static int scrollTop = 0;
static short textOffsetY;
static short rowOffsetY;
static short listTop;
/**
 * Percent 0 to 100 for the load bar; 101 only clears the bottom band, and 102 alternates with 100
 * once the bar is full.
 */
static byte progressValue;
/**
 * Frames to wait in paintMessage before the next line or message starts.
 */
static byte messageDelay;
/**
 * Third char of each entry. Values 1 to 9 mark setting rows, -1 and -2 the sound prompt, 10 to 12
 * difficulty, 20 and above character rows, and 100 and above level rows.
 */
static byte[] itemFlags;
static byte menuWidth = 0;
/**
 * Six bytes per frame: source x and y (read unsigned), clip width and height, then x and y
 * offsets.
 */
static byte[][] spriteFrames;
/**
 * select sets this to 1, so the next setState starts at the top row; a negative value keeps the
 * selection and restores savedScroll.
 */
static byte navDirection = 0;
static String nameInput = "";
static String commandBuffer;
/**
 * In state 18 this is a cell of the name grid rather than a list row.
 */
static short selected;
static int previousState = -1;
static short messageLine;
static int stepSize = 4;
static Image spriteImage;
static boolean listMode = false;
static int fontHeight;
static int unusedFontHeight;
/**
 * Per-row animation counter from 0 to 8 that slides the text toward the centre; created with 20
 * entries.
 */
static byte[] highlight;
static BitmapFont font;
static short charIndex;
static byte messageIndex;
static String codeEntry = "";
static boolean codeEnabled;
static boolean finished = false;
static GameScreen runner;

// Each menu entry is stored as three chars: label index, action kind, flag.
static void addEntry(int label, int kind, int flag) {
	// A negative value survives the char round trip: (char) -1 is 65535, and layoutItems casts it
	// back to byte -1.
	commandBuffer = new StringBuffer().append(commandBuffer).append((char) label)
			.toString();
	commandBuffer = new StringBuffer().append(commandBuffer).append((char) kind)
			.toString();
	commandBuffer = new StringBuffer().append(commandBuffer).append((char) flag)
			.toString();
	// layoutItems reads itemCount * 3 chars, so the count must match the entries appended.
	itemCount += 1;
}

/**
 * Resets the list, lets the builder for newState fill commandBuffer or items, then lays them out.
 * Submenus opened from the main menu store the row that opened them in returnIndex, so rebuilding
 * state 1 selects that row again.
 */
static void setState(byte newState) {
	short previousSelection = selected;
	// Only a negative navDirection keeps the old row; select sets it to 1, so moving forward
	// always starts at row 0.
	if (navDirection < 0) {
		selected = previousSelection;
		scrollTop = savedScroll;
	} else {
		selected = 0;
		scrollTop = 0;
	}
	// itemFlags is not cleared here, so the state 27 case below can still read a flag from the
	// list just left.
	items = null;
	itemKinds = null;
	itemCount = 0;
	commandBuffer = "";
	listMode = false;
	switch (newState) {
	case 0:
		buildSoundPrompt();
		break;
	case 1:
		buildMainMenu();
		break;
	case 2:
		buildGameMenu();
		break;
	case 3:
		buildOptionsMenu();
		returnIndex = previousSelection;
		break;
	case 4:
		buildLevelMenu();
		returnIndex = previousSelection;
		break;
	case 5:
		buildDifficultyMenu();
		returnIndex = previousSelection;
		break;
	case 6:
		buildQuitToMenuConfirm();
		break;
	case 7:
		buildQuitFromGameConfirm();
		break;
	case 8:
		buildQuitFromMenuConfirm();
		returnIndex = previousSelection;
		break;
	case 9:
		buildResetConfirm();
		break;
	case 10:
		// State 10 returns before layoutItems, so the row arrays stay null; paint draws it with
		// paintMessage instead.
		finish();
		return;
	case 14:
		buildHelpScreen();
		returnIndex = previousSelection;
		break;
	case 15:
		buildAboutScreen();
		returnIndex = previousSelection;
		break;
	case 16:
		buildResetDoneMenu();
		break;
	case 17:
		buildExtraMenu();
		break;
	case 19:
		buildEmptyMenu();
		returnIndex = previousSelection;
		break;
	case 20:
		buildLinkMenu();
		returnIndex = previousSelection;
		break;
	case 25:
		buildCharacterMenu();
		break;
	case 26:
		buildCharacterList();
		break;
	case 27:
		// previousSelection is the row picked in the character list, whose flag is the object
		// index plus 20.
		buildCharacterActions(itemFlags[previousSelection]);
		break;
	case 28:
		loadBriefingText();
		break;
	case 29:
		buildGameCompleteMenu();
		break;
	case 30:
		buildNameEntryMenu();
		returnIndex = previousSelection;
		break;
	default:
		break;
	}
	layoutItems();
	// The main menu has optional rows, so the stored row is clamped and scrolled into view.
	// Example: returnIndex 9 with 7 items gives selected 6; with visibleCount 5, scrollTop becomes
	// 2.
	if (newState == 1) {
		selected = returnIndex;
		if (itemCount <= selected)
			selected = (byte) (itemCount - 1);
		if (visibleCount <= selected)
			scrollTop = selected - visibleCount + 1;
	}
}

/**
 * Rebuilds a screen once per state change, however many times it is called.
 */
static final void updateState() {
	if (lastState != state) {
		lastState = state;
		setState(state);
	}
}

/**
 * Clearing lastResult before start() keeps the wait from seeing an earlier outcome. The loop polls every 7
 * ms until lastResult is 1 (loaded) or -1 (failed). On -1 nothing else changes.
 */
static void joinLinkGame() {
	BluetoothLink.isServer = false;
	BluetoothLink.running = true;
	GameScreen.link.lookupOnly = false;
	GameScreen.link.lastResult = 0;
	GameScreen.link.start();
	boolean loaded = false;
	do {
		try {
			Thread.sleep(7L);
		} catch (Exception exception) {
		}
		if (GameScreen.link.lastResult == 1) {
			loaded = true;
			break;
		}
	} while (GameScreen.link.lastResult != -1);
	// On success this starts the level like select does: flag set, level loaded behind the
	// progress screen, then state 2 with the menu hidden.
	if (loaded) {
		Game.linkGameActive = true;
		showingProgress = true;
		progressValue = (byte) 0;
		Game.loadLevel(GameScreen.currentLevel);
		showingProgress = false;
		state = (byte) 2;
		GameScreen.menuActive = false;
		panelOpen = false;
	}
}

/**
 * Adds one row per playable level, then a Back row with kind 0 that select turns into state 1.
 */
private static void buildLevelMenu() {
	if (allLevelsUnlocked) {
		// Level i uses label 31+i for i below 10, 60 for i 10, and 10 for i 11. This is the same
		// mapping paintProgress uses for GameScreen.currentLevel values 1 to 12. Flags are 100+i.
		for (int i = 0; i < 12; i++) {
			if (i < 10)
				addEntry(i + 31, 9, i + 100);
			else if (i == 11)
				addEntry(10, 9, i + 100);
			else
				addEntry(i + 31 + 19, 9, i + 100);
		}
	} else {
		// Without the unlock only highestLevel rows appear; for example, 3 gives rows for levels 1
		// to 3.
		int count = GameScreen.highestLevel;
		if (count > 12)
			count = 12;
		for (int i = 0; i < count; i++) {
			if (i < 10)
				addEntry(i + 31, 9, i + 100);
			else if (i == 11)
				addEntry(10, 9, i + 100);
			else
				addEntry(i + 31 + 19, 9, i + 100);
		}
	}
	addEntry(23, 0, 0);
}

/**
 * computeLayout needs only itemCount, so it runs before the arrays exist. In listMode the builder
 * has already filled items, and no decoding happens. Example: entry chars 2, 1, 0 become items[0]
 * = GameScreen.strings[2], kind 1 and flag 0.
 */
static void layoutItems() {
	computeLayout();
	if (!listMode) {
		int length = itemCount * 3;
		int index = 0;
		String[] strings = GameScreen.strings;
		items = new String[itemCount];
		itemKinds = new byte[itemCount];
		itemFlags = new byte[itemCount];
		for (int pos = 0; pos < length; pos += 3) {
			items[index] = strings[commandBuffer.charAt(pos)];
			itemKinds[index] = (byte) commandBuffer.charAt(pos + 1);
			itemFlags[index] = (byte) commandBuffer.charAt(pos + 2);
			index++;
		}
	}
}

/**
 * Polls every 77 ms and calls runner.runFrame() each time, until runner.lastKey becomes nonzero. Any
 * exception ends the wait silently.
 */
static void waitForKeyPress() {
	try {
		runner.lastKey = 0;
		while (runner.lastKey == 0) {
			try {
				Thread.sleep(77L);
			} catch (Exception exception) {
			}
			runner.runFrame();
		}
	} catch (Exception exception) {
	}
}

/**
 * The progress screen takes precedence over every state, then states 10 and 22, then the two list
 * styles.
 */
static void paint(Graphics graphics) {
	if (showingProgress)
		paintProgress(graphics);
	else if (state == 10)
		paintMessage(graphics);
	else if (state == 22)
		paintLinkSearch(graphics);
	else if (!listMode)
		paintItemList(graphics);
	else
		paintListScreen(graphics);
}

/**
 * Draws every other scan line across 176 pixels for lineHeight lines from y. For example,
 * lineHeight 20 gives 10 lines.
 */
static void drawSelectionStripes(Graphics graphics, int y) {
	graphics.setColor(26112);
	for (int line = 0; line < lineHeight; line++) {
		if ((line & 0x1) == 0)
			graphics.drawLine(0, y, 176, y);
		y++;
	}
}

/**
 * Draws a filled, outlined box with its four corner pixels cleared, then a centred inner block of
 * three quarters of the size, split by two vertical lines at thirds and one horizontal line at a
 * quarter. Example: width and height 16 give a 12 by 12 block inset by 2.
 */
static void drawButton(Graphics graphics, int x, int y, int width, int height) {
	graphics.setColor(48698);
	graphics.fillRect(x, y, width, height);
	graphics.setColor(27937);
	graphics.drawRect(x, y, width, height);
	graphics.setColor(0);
	graphics.fillRect(x, y, 1, 1);
	graphics.fillRect((x + width), y, 1, 1);
	graphics.fillRect(x, (y + height), 1, 1);
	graphics.fillRect((x + width), (y + height), 1, 1);
	int innerWidth = width >> 1;
	int innerHeight = width >> 2;
	innerWidth += innerHeight;
	innerHeight = height >> 1;
	int quarter = height >> 2;
	innerHeight += quarter;
	x += (width - innerWidth) >> 1;
	y += (height - innerHeight) >> 1;
	graphics.fillRect(x, y, innerWidth, innerHeight);
	graphics.setColor(48698);
	width = innerWidth / 3;
	graphics.fillRect((x + width), y, 1, innerHeight);
	graphics.fillRect((x + (width << 1)), y, 1, innerHeight);
	height = innerHeight >> 2;
	graphics.fillRect(x, (y + height), innerWidth, 1);
}

/**
 * Draws scrolling text with a scroll bar. A row starting with '|' is passed to drawString with 1
 * and length-1 and centred by its measured width; other rows start at x 7.
 */
static void paintListScreen(Graphics graphics) {
	int i = 0;
	graphics.setColor(0);
	for (i = 0; i < 152; i += 2)
		graphics.fillRect(0, (34 + i), 176, 1);
	for (i = scrollTop; i < visibleCount + scrollTop; i++) {
		if (items[i].length() > 0 && items[i].charAt(0) == '|')
			font.drawString(graphics, items[i], 1,
					items[i].length() - 1, (176 - font
							.measureString(items[i]) >> 1), (listTop
							+ (i - scrollTop) * lineHeight + textOffsetY), 20);
		else
			font.drawString(graphics, items[i], 7, (listTop
					+ (i - scrollTop) * lineHeight + textOffsetY), 20);
	}
	// Example: visibleCount 10, lineHeight 12 and itemCount 40 give i 120 and a thumb 30 high.
	// With scrollTop 15 it starts 15*90/30 = 45 below listTop.
	i = visibleCount * lineHeight;
	int barY = scrollTop;
	int hiddenCount = itemCount - visibleCount;
	int barHeight = visibleCount * i / itemCount;
	// A list that fits its page hides no rows; its thumb fills the track from the top.
	barY = hiddenCount == 0 ? listTop : (listTop + barY * (i - barHeight) / hiddenCount);
	graphics.setColor(30464);
	graphics.fillRect(171, listTop, 3, 220 - (listTop << 1));
	graphics.setColor(65280);
	graphics.fillRect(171, barY, 3, barHeight);
	graphics.setColor(48698);
	// The box at textOffsetY holds the title that paintTitle(graphics, false) draws at the end.
	graphics.fillRect(0, textOffsetY, 139, rowHeight);
	graphics.setColor(0);
	graphics.fillRect(14, textOffsetY + 1, 125, rowHeight - 2);
	i = textOffsetY + rowHeight;
	graphics.setColor(48698);
	graphics.drawLine(139, i - 1, 139 + (rowHeight >> 1), i - (rowHeight >> 1)
			- 1);
	graphics.drawRect(139, textOffsetY, rowHeight >> 1, rowHeight >> 1);
	graphics.setColor(0);
	graphics.fillRect(139, textOffsetY + 1, rowHeight >> 1, (rowHeight >> 1)
			- 2);
	drawSlant(graphics, 139, i - (rowHeight >> 1) - 1, (rowHeight >> 1) + 1);
	graphics.setColor(48698);
	graphics.fillRect(0, 34, 176, 1);
	graphics.fillRect(0, 186, 176, 1);
	font.drawString(graphics,
			GameScreen.strings[23],
			(176 - font.measureString(GameScreen.strings[23])) - 1,
			220 - (34 + BitmapFont.baseOffset >> 1), 20);
	paintTitle(graphics, false);
}

/**
 * Three rows labelled by strings 14, 27 and 28, each three quarters of lineHeight high, with
 * focusRow framed. Example: lineHeight 20 gives rows 15 high.
 */
static void paintMenuButtons(Graphics graphics) {
	int rowSize = (lineHeight >> 1) + (lineHeight >> 2);
	graphics.setColor(0);
	graphics.fillRect(0, 34, menuWidth, rowSize * 3);
	graphics.setColor(65280);
	graphics.drawRect(0, 34 + rowSize * focusRow, menuWidth, rowSize);
	graphics.setColor(85 << 8);
	graphics.fillRect(2, 36 + rowSize * focusRow, menuWidth - 3, rowSize - 3);
	int textY = (rowSize - fontHeight) >> 1;
	textY += 34;
	font.drawString(graphics,
			GameScreen.strings[14],
			(menuWidth - font
					.measureString(GameScreen.strings[14])) >> 1, textY, 20);
	textY += rowSize;
	font.drawString(graphics,
			GameScreen.strings[27],
			(menuWidth - font
					.measureString(GameScreen.strings[27])) >> 1, textY, 20);
	textY += rowSize;
	font.drawString(graphics,
			GameScreen.strings[28],
			(menuWidth - font
					.measureString(GameScreen.strings[28])) >> 1, textY, 20);
}

/**
 * The label follows the same order select checks in state 22. Label 63 shows while BluetoothLink.running is set.
 * Label 64 (no BluetoothLink.connectionUrl) lets select retry. Label 65 lets select start the loader.
 */
static void paintLinkSearch(Graphics graphics) {
	paintTitle(graphics, true);
	int label;
	if (BluetoothLink.running)
		label = 63;
	else if (BluetoothLink.connectionUrl == null)
		label = 64;
	else
		label = 65;
	graphics.setColor(48698);
	graphics.fillRect(0, 34, 176, 1);
	graphics.fillRect(0, 186, 176, 1);
	// Once a server is found, its remote name is centred and strings[65] appears at the bottom
	// left.
	if (label == 65) {
		font.drawString(graphics,
				GameScreen.link.remoteName, (176 - font
						.measureString(GameScreen.link.remoteName)) >> 1,
				(220 - BitmapFont.baseOffset) >> 1, 20);
		font.drawString(graphics,
				GameScreen.strings[65], 0,
				220 - (34 + BitmapFont.baseOffset >> 1), 20);
	} else {
		font.drawString(graphics, GameScreen.strings[label],
				(176 - font.measureString(GameScreen.strings[label])) >> 1,
				(220 - BitmapFont.baseOffset) >> 1, 20);
		if (label == 64)
			font.drawString(graphics,
					GameScreen.strings[66], 0,
					220 - (34 + BitmapFont.baseOffset >> 1), 20);
	}
	font.drawString(graphics,
			GameScreen.strings[23],
			(176 - font.measureString(GameScreen.strings[23])),
			220 - (34 + BitmapFont.baseOffset >> 1), 20);
}

/**
 * Clips to the frame's rectangle at the offset position and draws the whole image shifted back by
 * the frame's source origin, so only that frame shows. The clip is then reset to 0, 0, 176, 220.
 */
public static final void drawSprite(Graphics graphics, int frame, int x,
		int y) {
	x += spriteFrames[frame][4];
	y += spriteFrames[frame][5];
	graphics.setClip(x, y, spriteFrames[frame][2], spriteFrames[frame][3]);
	graphics.drawImage(spriteImage, x - (spriteFrames[frame][0] & 0xff),
			y - (spriteFrames[frame][1] & 0xff), 20);
	graphics.setClip(0, 0, 176, 220);
}

/**
 * Reveals each message of Game.messageLines one character per call. Finished lines stay above the
 * line being typed, and a delay separates lines and messages. Example: baseOffset 10 gives
 * maxLines 4, so up to 3 full lines are shown and the partial one sits at y 174+10*shownLines.
 */
final static void paintMessage(Graphics graphics) {
	if (showMessage) {
		String[] strings = Game.messageLines[messageIndex];
		int shownLines = visibleLines;
		int maxLines = 46 / BitmapFont.baseOffset;
		if (shownLines > maxLines - 1)
			shownLines = maxLines - 1;
		int line;
		for (line = 0; line < shownLines; line++)
			font.drawString(graphics,
					strings[line + messageLine], 0, 174
							+ BitmapFont.baseOffset * line, 20);
		// Every line is revealed: count the delay down, then move on to the next message if there
		// is one, starting it from the beginning.
		if (visibleLines >= strings.length) {
			if (messageDelay != 0)
				messageDelay--;
			else if (Game.messageLines.length - 1 > messageIndex) {
				messageIndex += 1;
				visibleLines = 0;
				charIndex = 0;
				messageDelay = (byte) 5;
				messageLine = 0;
			}
		} else {
			// Advances one character; when the line is complete and the delay is spent, it becomes
			// a full line and the delay restarts at 5.
			charIndex += 1;
			if (strings[visibleLines].length() <= charIndex) {
				if (messageDelay == 0) {
					messageDelay = (byte) 5;
					if (Game.messageLines.length == messageIndex)
						messageDelay = (byte) 15;
					charIndex = 0;
					if (shownLines < maxLines - 1) {
						for (line = 0; line < shownLines + 1; line++)
							font.drawString(graphics,
									strings[line], 0, 174
											+ BitmapFont.baseOffset * line, 20);
					}
					visibleLines += 1;
					// Once more lines are complete than fit, messageLine moves the window down one
					// line.
					if (visibleLines >= maxLines)
						messageLine += 1;
					return;
				}
				messageDelay--;
				font.drawString(graphics,
						strings[visibleLines], 0, charIndex, 0, 174
								+ BitmapFont.baseOffset * shownLines, 20);
			} else
				font.drawString(graphics,
						strings[visibleLines], 0, charIndex, 0, 174
								+ BitmapFont.baseOffset * shownLines, 20);
		}
	}
}

/**
 * Draws the visible rows as boxes, appending the current value to setting rows. The selected row
 * gets stripes and its text slides from the left toward the centre.
 */
static void paintItemList(Graphics graphics) {
	BitmapFont listFont = font;
	paintTitle(graphics, true);
	for (int i = scrollTop; i < visibleCount + scrollTop; i++) {
		String string = items[i];
		if (itemFlags[i] != 0) {
			switch (itemFlags[i]) {
			case 1:
				string = new StringBuffer().append(string)
						.append(" ").toString();
				String percent = null;
				if (MediaManager.volume != 0 && GameScreen.soundEnabled)
					percent = new StringBuffer().append(MediaManager.volume)
							.append("%").toString();
				else
					percent = GameScreen.strings[12];
				string = new StringBuffer().append(string)
						.append(percent).toString();
				break;
			case 2:
				string = new StringBuffer().append(string)
						.append(" ").toString();
				if (GameScreen.vibrationEnabled)
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[11])
							.toString();
				else
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[12])
							.toString();
				break;
			case 3:
				string = new StringBuffer().append(string)
						.append(" ").toString();
				if (!GameScreen.levelMusicEnabled)
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[45])
							.toString();
				else
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[46])
							.toString();
				break;
			case 4:
				string = new StringBuffer().append(string).append(" ")
						.append(GameScreen.turnSpeed).toString();
				break;
			case 5:
				string = new StringBuffer().append(string).append(" ")
						.toString();
				if (GameScreen.unusedFlagU)
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[11])
							.toString();
				else
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[12])
							.toString();
				break;
			case 6:
				string = new StringBuffer().append(string).append(" ")
						.toString();
				if (GameScreen.turnAcceleration)
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[11])
							.toString();
				else
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[12])
							.toString();
				break;
			case 8:
				string = new StringBuffer().append(string).append(" ")
						.toString();
				if (GameScreen.autoAim)
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[11])
							.toString();
				else
					string = new StringBuffer().append(string)
							.append(GameScreen.strings[12])
							.toString();
				break;
			case 9:
				string = new StringBuffer().append(string).append(" ")
						.append(GameScreen.keyLayout == 0 ? "A" : "B").toString();
			}
			// Character rows in state 26 show the object index, which is the flag minus 20.
			if (state == 26)
				string = new StringBuffer().append(string).append(" ")
						.append(itemFlags[i] - 20).toString();
			// In state 27 the row gets the on or off label from byte 4 of the matching 5-byte
			// Game.type31Records entry.
			if (state == 27 && itemFlags[i] != 0) {
				int entryCount = Game.type31Records.length / 5;
				for (int entry = 0; entry < entryCount; entry++) {
					if (Game.type31Records[entry * 5] == itemFlags[i] - 20) {
						string = new StringBuffer().append(string)
								.append(" ").toString();
						if (Game.type31Records[entry * 5 + 4] == 1)
							string = new StringBuffer().append(string)
									.append(GameScreen.strings[11])
									.toString();
						else
							string = new StringBuffer().append(string).append(
									GameScreen.strings[12]).toString();
					}
				}
			}
		}
		int indent = 0;
		// Selection raises the row's counter to 8 by one per frame; other rows fall back toward 0.
		if (i == selected) {
			indent = 7;
			drawSelectionStripes(graphics, (listTop + (selected - scrollTop)
					* lineHeight));
			if (highlight[i] < 8)
				highlight[i]++;
		} else if (highlight[i] > 0)
			highlight[i]--;
		graphics.setColor(48698);
		graphics.fillRect(0, listTop + (i - scrollTop) * lineHeight
				+ rowOffsetY, 132 + indent, rowHeight);
		graphics.setColor(0);
		graphics.fillRect(7 + indent, listTop + (i - scrollTop)
				* lineHeight + rowOffsetY + 1, 125, rowHeight - 2);
		int rowBottom = listTop + (i - scrollTop) * lineHeight + rowOffsetY
				+ rowHeight;
		int arrowX = 132 + indent;
		graphics.setColor(48698);
		graphics.drawLine(arrowX, rowBottom - 1, arrowX + (rowHeight >> 1),
				rowBottom - (rowHeight >> 1) - 1);
		graphics.drawRect(arrowX, listTop + (i - scrollTop)
				* lineHeight + rowOffsetY, rowHeight >> 1, rowHeight >> 1);
		graphics.fillRect(0, 34, 176, 1);
		graphics.fillRect(0, 186, 176, 1);
		graphics.setColor(0);
		graphics.fillRect(arrowX, listTop + (i - scrollTop)
				* lineHeight + rowOffsetY + 1, rowHeight >> 1,
				(rowHeight >> 1) - 2);
		drawSlant(graphics, arrowX, rowBottom - (rowHeight >> 1) - 1,
				(rowHeight >> 1) + 1);
		// Example: text 60 wide gives textX (116>>1)-14 = 44. At highlight 4 x is 14+22 = 36, and
		// at 8 it is 58, which is fully centred.
		int textX = (176 - listFont.measureString(string) >> 1) - 14;
		textX = 14 + (textX * highlight[i] >> 3);
		listFont.drawString(graphics, string, textX,
				(listTop + (i - scrollTop) * lineHeight + textOffsetY), 20);
	}
	// The soft key label is strings 23 by default, 10 on the main menu and 3 in game; state 29
	// shows none.
	byte softKeyLabel = 23;
	if (state == 1)
		softKeyLabel = (byte) 10;
	if (state == 2)
		softKeyLabel = (byte) 3;
	if (state != 29)
		listFont.drawString(graphics, GameScreen.strings[softKeyLabel],
				(176 - font.measureString(GameScreen.strings[softKeyLabel])) - 1,
				220 - (34 + BitmapFont.baseOffset >> 1), 20);
	// Triangles above and below the list show that rows are hidden in that direction.
	int triangleX = GameScreen.centerX - 5;
	if (scrollTop > 0)
		graphics.fillTriangle(triangleX, listTop, (triangleX + 10),
				listTop, (triangleX + 5), listTop - 10);
	if (visibleCount + scrollTop < itemCount)
		graphics.fillTriangle(triangleX, 220 - listTop,
				triangleX + 10, 220 - listTop,
				triangleX + 5, 220 - listTop + 10);
}

/**
 * With clearHeader the title is centred in the 34-pixel top band; otherwise it sits in the row box
 * at textOffsetY. Example: in state 27 with titleIndex 23 it shows strings[57] followed by " 3".
 */
static void paintTitle(Graphics graphics, boolean clearHeader) {
	if (clearHeader) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 34);
	}
	if (titleIndex >= 0) {
		String string;
		if (state == 27) {
			string = new StringBuffer()
					.append(GameScreen.strings[57])
					.append(" ").toString();
			string = new StringBuffer().append(string)
					.append(titleIndex - 20).toString();
		} else if (state == 25) {
			string = new StringBuffer()
					.append(GameScreen.strings[56])
					.append(" ").toString();
			string = new StringBuffer().append(string)
					.append(titleIndex).toString();
		} else
			string = GameScreen.strings[titleIndex];
		font.drawString(graphics, string,
				(176 - font.measureString(string)) >> 1, clearHeader ? (34 - font.computeBaseOffset()) >> 1
						: textOffsetY + ((rowHeight - BitmapFont.baseOffset) >> 1), 20);
	}
}

/**
 * Same box as drawButton, with a centred plus sign whose arms are three quarters of the size and a
 * quarter thick. Example: 16 by 16 gives arms 12 long and 4 wide.
 */
static void drawPlusButton(Graphics graphics, int x, int y, int width, int height) {
	graphics.setColor(48698);
	graphics.fillRect(x, y, width, height);
	graphics.setColor(27937);
	graphics.drawRect(x, y, width, height);
	graphics.setColor(0);
	graphics.fillRect(x, y, 1, 1);
	graphics.fillRect(x + width, y, 1, 1);
	graphics.fillRect(x, y + height, 1, 1);
	graphics.fillRect(x + width, y + height, 1, 1);
	int crossWidth = (width >> 1) + (width >> 2);
	int barWidth = width >> 2;
	int crossHeight = (height >> 1) + (height >> 2);
	int barHeight = height >> 2;
	int barX = x + ((width - barWidth) >> 1);
	int barY = y + ((height - crossHeight) >> 1);
	graphics.fillRect(barX + 1, barY + 1, barWidth, crossHeight - 1);
	barX = x + ((width - crossWidth) >> 1);
	barY = y + ((height - barHeight) >> 1);
	graphics.fillRect(barX + 1, barY + 1, crossWidth - 1, barHeight);
}

/**
 * Draws a right triangle of size rows, whose widths shrink by one from size-1. Example: size 4
 * gives widths 3, 2, 1 and 0, and the last row is empty.
 */
static void drawSlant(Graphics graphics, int x, int y, int size) {
	size--;
	int width = size;
	while (width >= 0) {
		graphics.fillRect(x, y, width, 1);
		y++;
		width--;
	}
}

/**
 * Kind 31 makes select call exitToMenu with state 15.
 */
static void buildGameCompleteMenu() {
	addEntry(10, 31, 0);
}

/**
 * Kind 3 returns to state 2; kind 11 clears GameScreen.running.
 */
static void buildQuitFromGameConfirm() {
	titleIndex = 47;
	addEntry(0, 3, 0);
	addEntry(1, 11, 0);
}

static void buildQuitFromMenuConfirm() {
	titleIndex = 47;
	addEntry(0, 0, 0);
	addEntry(1, 11, 0);
}

/**
 * Clearing the previous URL and name makes paintLinkSearch show label 63 while searching, then 64
 * or 65.
 */
static void startServerSearch() {
	GameScreen.link.remoteName = null;
	BluetoothLink.connectionUrl = null;
	BluetoothLink.isServer = false;
	BluetoothLink.running = true;
	GameScreen.link.lookupOnly = true;
	GameScreen.link.start();
}

/**
 * Acts on the current row. The special screens are checked first: the link search, state 19, the
 * name grid, text screens and the message screen. Other rows either change a setting in place and
 * return, or go on to the kind switch that sets the next state.
 */
static void select() {
	navDirection = 1;
	if (state == 22) {
		if (!BluetoothLink.running) {
			if (BluetoothLink.connectionUrl == null) {
				startServerSearch();
				return;
			}
			joinLinkGame();
		}
	} else if (state == 19) {
		// A single actor sends the player to the main menu; otherwise the level restarts and play
		// resumes.
		if (Game.actors.length != 1) {
			state = (byte) 2;
			GameScreen.menuActive = false;
			panelOpen = false;
			Game.restartLevel(GameScreen.currentLevel);
		} else
			state = (byte) 1;
	} else if (state == 18) {
		// A grid of 30 cells: 0 to 25 add 'a' to 'z' (cell 2 adds 'c'), 26 to 28 add space, '('
		// and ')', and 29 deletes. Input stops growing at 10 characters.
		if (selected == 29) {
			if (nameInput.length() != 0 && nameInput != "")
				nameInput = nameInput.substring(0, nameInput.length() - 1);
		} else if (nameInput.length() <= 9) {
			char nameChar = (char) (97 + selected);
			if (selected == 26)
				nameChar = ' ';
			if (selected == 27)
				nameChar = '(';
			if (selected == 28)
				nameChar = ')';
			nameInput = new StringBuffer().append(nameInput).append(nameChar)
					.toString();
		}
	} else if (listMode) {
		// In any text screen select just goes back. In state 15 with codeEnabled, the first five
		// chars of codeEntry are first checked against three sequences that each toggle one flag.
		if (codeEnabled && state == 15 && codeEntry != null
				&& codeEntry.length() >= 5) {
			if (codeEntry.charAt(0) == '#' && codeEntry.charAt(1) == '2'
					&& codeEntry.charAt(2) == '2' && codeEntry.charAt(3) == '2'
					&& codeEntry.charAt(4) == '5')
				allLevelsUnlocked = !allLevelsUnlocked;
			if (codeEntry.charAt(0) == '#' && codeEntry.charAt(1) == '7'
					&& codeEntry.charAt(2) == '7' && codeEntry.charAt(3) == '7'
					&& codeEntry.charAt(4) == '5')
				unusedCheat = !unusedCheat;
			if (codeEntry.charAt(0) == '#' && codeEntry.charAt(1) == '8'
					&& codeEntry.charAt(2) == '8' && codeEntry.charAt(3) == '8'
					&& codeEntry.charAt(4) == '5')
				godMode = !godMode;
		}
		goBack();
	} else if (state == 10)
		togglePanel();
	else {
		// Setting rows return without leaving the screen. Flags -1 to -3 fall through to the kind
		// switch after their effect, and a kind of 10 skips this block.
		if (itemFlags[selected] != 0 && itemKinds[selected] != 10) {
			switch (itemFlags[selected]) {
			case 1:
				incrementItem();
				return;
			case 2:
				// This is an assignment, not a comparison: it flips GameScreen.vibrationEnabled and calls GameScreen.vibrate() only
				// when the flag has just become true.
				if (GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled)
					GameScreen.vibrate();
				return;
			case 3:
				GameScreen.levelMusicEnabled = !GameScreen.levelMusicEnabled;
				return;
			case 4:
				if (++GameScreen.turnSpeed > GameScreen.maxTurnSpeed)
					GameScreen.turnSpeed = (byte) 0;
				return;
			case 5:
				GameScreen.unusedFlagU = !GameScreen.unusedFlagU;
				return;
			case 6:
				GameScreen.turnAcceleration = !GameScreen.turnAcceleration;
				return;
			case 7:
				if (Game.type31Records[selected * 5 + 4] == 1)
					Game.type31Records[selected * 5 + 4] = (byte) 0;
				else
					Game.type31Records[selected * 5 + 4] = (byte) 1;
				return;
			case 8:
				GameScreen.autoAim = !GameScreen.autoAim;
				return;
			case 9:
				if (++GameScreen.keyLayout >= 2)
					GameScreen.keyLayout = (byte) 0;
				return;
			case -1:
				GameScreen.soundEnabled = false;
				MediaManager.volume = 0;
				break;
			case -2:
				GameScreen.soundEnabled = true;
				GameScreen.playMenuMusic();
				MediaManager.volume = 60;
				break;
			case -3:
				GameScreen.running = false;
				break;
			}
			// Character rows in state 27 carry flags of 20 and above, which match no case above.
			// They toggle byte 4 of the 5-byte Game.type31Records record whose byte 0 equals the character
			// index.
			if (state == 27 && itemFlags[selected] != 0) {
				int entryCount = Game.type31Records.length / 5;
				for (int entry = 0; entry < entryCount; entry++) {
					if (Game.type31Records[entry * 5] == itemFlags[selected] - 20) {
						if (Game.type31Records[entry * 5 + 4] == 1) {
							Game.type31Records[entry * 5 + 4] = (byte) 0;
							return;
						}
						Game.type31Records[entry * 5 + 4] = (byte) 1;
						return;
					}
				}
			}
		}
		// Remembered before the switch, so previousState holds the screen the row was picked on.
		byte kind = itemKinds[selected];
		previousState = state;
		animTimer = 16;
		switch (kind) {
		case 0:
			state = (byte) 1;
			break;
		case 1:
			state = (byte) 5;
			break;
		case 2:
			state = (byte) 3;
			break;
		case 3:
			state = (byte) 2;
			break;
		case 4:
			state = (byte) 14;
			break;
		case 5:
			state = (byte) 15;
			// The code entry starts empty each time this screen opens.
			codeEntry = "";
			break;
		case 6:
			togglePanel();
			break;
		case 7:
			state = (byte) 4;
			break;
		case 9: {
			int level = 1;
			Game.currentWeapon = 0;
			// Flag 120 (the main menu entry) replays the current GameScreen.currentLevel. Flags 100 to 111 start
			// level selected+1, which depends on the level rows being first and in the order
			// buildLevelMenu adds them. Flags 11 and 12 set ActorAI.difficulty to 0 or 1 and start level 1.
			if (itemFlags[selected] == 120) {
				Game.loadSaveData(false, false);
				level = GameScreen.currentLevel;
			}
			if (itemFlags[selected] >= 100 && itemFlags[selected] != 120) {
				level = selected + 1;
				GameScreen.currentLevel = (byte) level;
				Game.loadSaveData(true, false);
			}
			if (itemFlags[selected] <= 12 && itemFlags[selected] >= 10) {
				ActorAI.difficulty = (byte) (itemFlags[selected] - 11);
				Game.resetWeapons();
			}
			// GameScreen.currentLevel must be set before Game.loadLevel runs. paintProgress reads it to choose the level
			// label shown during the load.
			GameScreen.currentLevel = (byte) level;
			showingProgress = true;
			progressValue = (byte) 0;
			Game.loadLevel(level);
			// Unlike kinds 18 and 22, this keeps the progress screen up until a key is pressed.
			waitForKeyPress();
			showingProgress = false;
			state = (byte) 2;
			GameScreen.menuActive = false;
			panelOpen = false;
			break;
		}
		case 10:
			exitToMenu((byte) -1);
			break;
		case 11:
			GameScreen.running = false;
			break;
		case 32:
			state = (byte) 30;
			break;
		case 12:
			state = (byte) 6;
			break;
		case 13:
			state = (byte) 7;
			break;
		case 14:
			state = (byte) 8;
			break;
		case 15:
			state = (byte) 9;
			break;
		case 16:
			state = (byte) 16;
			// Zeroing and saving the cache, then reloading the save data, resets stored progress.
			for (int i = 0; i < Resources.cache.length; i++)
				Resources.cache[i] = (byte) 0;
			Resources.saveToStore = true;
			Resources.saveCache();
			Game.loadSaveData(false, false);
			break;
		case 17:
			if (!Game.linkGameActive) {
				showingProgress = true;
				progressValue = (byte) 0;
				Game.restartLevel(GameScreen.currentLevel);
				showingProgress = false;
				GameScreen.menuActive = false;
				panelOpen = false;
				return;
			}
			// In a link game only the server can restart; it sets GameScreen.linkCommand and
			// leaves the level to the rest of the game.
			if (BluetoothLink.isServer) {
				GameScreen.linkCommand = 1;
				return;
			}
			break;
		case 31:
			exitToMenu((byte) 15);
			break;
		case 18:
			Game.resetWeapons();
			ActorAI.difficulty = (byte) 1;
			showingProgress = true;
			progressValue = (byte) 0;
			Game.loadLevel(1);
			showingProgress = false;
			state = (byte) 2;
			GameScreen.menuActive = false;
			panelOpen = false;
			break;
		case 19:
			state = (byte) 19;
			break;
		case 20:
			panelOpen = false;
			GameScreen.currentLevel = (byte) -1;
			break;
		case 21:
			state = (byte) 20;
			break;
		case 22:
			BluetoothLink.isServer = true;
			GameScreen.link.start();
			Game.linkGameActive = true;
			showingProgress = true;
			progressValue = (byte) 0;
			Game.loadLevel(1);
			showingProgress = false;
			state = (byte) 2;
			GameScreen.menuActive = false;
			panelOpen = false;
			break;
		case 23:
			state = (byte) 22;
			startServerSearch();
			break;
		case 24:
			state = (byte) 26;
			break;
		case 25:
			state = (byte) 27;
			break;
		case 27:
			state = (byte) 25;
			break;
		case 28:
			panelOpen = false;
			GameScreen.menuActive = false;
			// titleIndex holds the object index plus 20 in state 27. togglePanel later re-enables
			// this object and clears Game.focusedEntity.
			Game.focusedEntity = (byte) (titleIndex - 20);
			Game.placedObjects[Game.focusedEntity].enabled = false;
			break;
		case 29:
			GameScreen.consoleGameActive = true;
			ConsoleGame.cursor = (byte) 0;
			ConsoleGame.tries = (byte) 3;
			ConsoleGame.hide();
			ConsoleGame.frame = (byte) 0;
			break;
		case 30:
			state = (byte) 28;
			break;
		case 33:
			GameScreen.resetPhase();
			break;
		case 34:
			GameScreen.resetPhaseAlt();
			break;
		case 35:
			// GameScreen.readyToSend is cleared before the call that follows.
			GameScreen.readyToSend = false;
			d._iV();
			break;
		default:
			break;
		}
	}
}

/**
 * GameScreen.menuActive and panelOpen are always flipped together. In state 27 this only opens, and it restores
 * the enabled flag that kind 28 cleared before resetting Game.focusedEntity to -1.
 */
static final void togglePanel() {
	if (state == 2 || state == 25) {
		GameScreen.menuActive = !GameScreen.menuActive;
		panelOpen = !panelOpen;
	}
	if (state == 27 && !GameScreen.menuActive) {
		GameScreen.menuActive = !GameScreen.menuActive;
		panelOpen = !panelOpen;
		Game.placedObjects[Game.focusedEntity].enabled = true;
		Game.focusedEntity = (byte) -1;
	}
}

static void buildQuitToMenuConfirm() {
	titleIndex = 47;
	addEntry(0, 3, 0);
	addEntry(1, 10, 0);
}

/**
 * While ScriptRunner.running is set, back goes to ScriptRunner.run() instead. Back from the main menu goes to the quit
 * confirmation (state 8). States not listed keep their state.
 */
static void goBack() {
	if (state != 29) {
		if (!ScriptRunner.running) {
			// togglePanel runs first, so back in states 2, 25 or 27 also flips the panel. State 2
			// keeps its state here.
			togglePanel();
			switch (state) {
			case 0:
			case 3:
			case 4:
			case 5:
			case 8:
			case 14:
			case 15:
			case 30:
			case 20:
				state = (byte) 1;
				break;
			case 26:
			case 28:
				state = (byte) 25;
				break;
			case 6:
			case 7:
			case 25:
				state = (byte) 2;
				break;
			case 1:
				state = (byte) 8;
				break;
			case 27:
				state = (byte) 26;
				break;
			case 22:
				state = (byte) 20;
				break;
			}
		} else
			ScriptRunner.run();
	}
}

/**
 * Runs only while both are null. Any exception nulls both again, so a later call retries. Example:
 * 40 bytes give 6 frames and leave 4 bytes unused.
 */
public static final void loadSprites() {
	if (spriteFrames == null && spriteImage == null) {
		try {
			byte[] data = Resources.instance.readBytes("ccc", -1);
			int frameCount = data.length / 6;
			spriteFrames = new byte[frameCount][6];
			for (int frame = 0; frame < frameCount; frame++) {
				int offset = frame * 6;
				for (int field = 0; field < 6; field++)
					spriteFrames[frame][field] = data[offset + field];
			}
			spriteImage = Resources.createImage("ccu");
		} catch (Exception exception) {
			spriteImage = null;
			spriteFrames = null;
		}
	}
}

/**
 * Item screens use rows baseOffset+13 high with boxes baseOffset+6 high in a 122-pixel area. Text
 * screens use lines baseOffset+4 high in 137 pixels. Both are centred on y 110. Example:
 * baseOffset 10 gives lineHeight 23, visibleCount 5 and listTop 110-57 = 53.
 */
final static void computeLayout() {
	if (highlight == null)
		highlight = new byte[20];
	BitmapFont layoutFont = font;
	if (!listMode) {
		// menuWidth is the widest of four labels plus 3; paintMenuButtons centres its labels in
		// it.
		menuWidth = (byte) font.measureString(GameScreen.strings[5]);
		menuWidth = (byte) Math.max(
				font.measureString(GameScreen.strings[14]),
				menuWidth);
		menuWidth = (byte) Math.max(
				font.measureString(GameScreen.strings[27]),
				menuWidth);
		menuWidth = (byte) Math.max(
				font.measureString(GameScreen.strings[28]),
				menuWidth);
		menuWidth = (byte) (menuWidth + 3);
		centerY = (short) 110;
		areaHeight = (short) 122;
		lineHeight = (short) (layoutFont.computeBaseOffset() + 13);
		rowHeight = (short) (layoutFont.computeBaseOffset() + 6);
		textOffsetY = (short) ((lineHeight - layoutFont.computeBaseOffset()) >> 1);
		rowOffsetY = (short) ((lineHeight - rowHeight) >> 1);
		visibleCount = areaHeight / lineHeight;
		if (visibleCount > itemCount)
			visibleCount = itemCount;
		listTop = (short) (centerY - (visibleCount * lineHeight >> 1));
	} else {
		centerY = (short) 110;
		areaHeight = (short) 137;
		lineHeight = (short) (layoutFont.computeBaseOffset() + 4);
		textOffsetY = (short) ((lineHeight - layoutFont.computeBaseOffset()) >> 1);
		visibleCount = areaHeight / lineHeight;
		if (visibleCount > itemCount)
			visibleCount = itemCount;
		listTop = (short) (centerY - (visibleCount * lineHeight >> 1));
	}
}

/**
 * Draws the load screen: separator lines, the hint text at progress 15, the bar, and a banner with
 * the level name.
 */
static void paintProgress(Graphics graphics) {
	if (progressValue == 101) {
		graphics.setColor(0);
		graphics.fillRect(0, 186, 176, 34);
	} else {
		graphics.setColor(48698);
		graphics.fillRect(0, 34, 176, 1);
		graphics.fillRect(0, 186, 176, 1);
		// At progress 15 the hint text for level GameScreen.currentLevel is shown. The "hh" table is indexed from
		// 0, hence the -1.
		if (progressValue == 15) {
			String[][] hints = Resources.instance.splitRecords("hh");
			String[] lines = Resources.instance.wrapText(
					hints[GameScreen.currentLevel - 1][0], GameScreen.font, 176, true);
			for (int i = 0; i < lines.length; i++)
				font.drawString(graphics,
						lines[i], (176 - font
								.measureString(lines[i])) >> 1,
						34 + i * BitmapFont.baseOffset + 3, 20);
		}
		graphics.setColor(48698);
		graphics.fillRect(22, 202, 132, 1);
		if (progressValue <= 100) {
			graphics.setColor(65280);
			// The bar is 132 pixels at 100 percent; for example, 50 gives 66.
			graphics.fillRect(22, 200, 132 * progressValue / 100, 5);
			if (progressValue == 100)
				progressValue = (byte) 102;
		} else if (progressValue == 102)
			progressValue = (byte) 100;
		// Level 3 shows strings[33] and level 11 shows strings[60], matching the labels
		// buildLevelMenu uses.
		if (GameScreen.currentLevel != 0) {
			String string = GameScreen.strings[GameScreen.currentLevel <= 10
					? 30 + GameScreen.currentLevel : 49 + GameScreen.currentLevel];
			if (GameScreen.currentLevel == 12)
				string = GameScreen.strings[10];
			int y = (220 - font.computeBaseOffset()) >> 1;
			graphics.setColor(0);
			graphics.fillRect(0, y - 2, 176, font.computeBaseOffset() + 4);
			graphics.setColor(48698);
			graphics.fillRect(0, y - 2, 176, 1);
			graphics.fillRect(0, y + font.computeBaseOffset() + 2, 176, 1);
			font.drawString(graphics, string,
					(176 - font.measureString(string)) >> 1, y, 20);
		}
	}
}

/**
 * setState calls this for state 10, which paint then draws with paintMessage.
 */
static void finish() {
	finished = true;
}

static void buildAboutScreen() {
	titleIndex = 9;
	// Text screens skip commandBuffer: the wrapped lines become items directly and listMode makes
	// layoutItems skip decoding.
	items = loadWrappedText("ab");
	itemCount = items.length;
	listMode = true;
}

static void buildExtraMenu() {
	// Kinds 101 to 103 match no case in select, so picking a row only updates previousState and
	// animTimer.
	addEntry(58, 101, 0);
	addEntry(59, 102, 0);
	addEntry(60, 103, 0);
}

static void buildGameMenu() {
	// A title index of -1 makes paintTitle draw no title.
	titleIndex = -1;
	addEntry(3, 6, 0);
	// Shows the same entry as case 17 in select: when Game.linkGameActive is unset, or when BluetoothLink.isServer is set.
	if (!Game.linkGameActive)
		addEntry(24, 17, 0);
	else if (BluetoothLink.isServer)
		addEntry(24, 17, 0);
	// Setting rows use kind 0 with flags 1 to 9; select handles them by flag and returns before
	// kind 0 can go to state 1.
	addEntry(16, 0, 1);
	addEntry(17, 0, 2);
	addEntry(41, 0, 4);
	addEntry(61, 0, 6);
	addEntry(67, 0, 8);
	addEntry(58, 0, 9);
	addEntry(25, 12, 0);
	addEntry(10, 13, 0);
}

static void buildDifficultyMenu() {
	titleIndex = 22;
	// Flags 11 and 12 set ActorAI.difficulty to 0 and 1 in select case 9.
	addEntry(20, 9, 11);
	addEntry(21, 9, 12);
	addEntry(23, 0, 0);
}

/**
 * Table row GameScreen.currentLevel+10, capped at 18. Level 3 uses row 13.
 */
static void loadBriefingText() {
	titleIndex = 54;
	String[][] groups = Resources.instance.splitRecords("tg");
	int i = GameScreen.currentLevel - 1 + 11;
	if (i > 18)
		i = 18;
	// Lines are wrapped to 161 pixels and copied into a new array.
	String[] lines = Resources.instance.wrapText(
			groups[i][0], font, 161, true);
	items = new String[lines.length];
	for (i = 0; i < items.length; i++)
		items[i] = new String(lines[i]);
	itemCount = items.length;
	listMode = true;
}

static void buildHelpScreen() {
	titleIndex = 8;
	items = loadWrappedText("he");
	itemCount = items.length;
	listMode = true;
}

/**
 * The number of rows depends on touch support, progress, the unlock flag and GameScreen.link,
 * which is why setState clamps returnIndex.
 */
static void buildMainMenu() {
	titleIndex = 5;
	addEntry(2, 1, 0);
	if (GameScreen.touchEnabled)
		addEntry(4, 35, 0);
	if (GameScreen.highestLevel > 0)
		addEntry(3, 9, 120);
	if (GameScreen.highestLevel > 0 || allLevelsUnlocked)
		addEntry(6, 7, 0);
	if (GameScreen.link != null)
		addEntry(50, 21, 0);
	addEntry(68, 32, 0);
	addEntry(7, 2, 0);
	addEntry(8, 4, 0);
	addEntry(9, 5, 0);
	addEntry(10, 14, 0);
}

static void buildLinkMenu() {
	// Kind 22 hosts a game on level 1; kind 23 opens the search screen, state 22.
	addEntry(51, 22, 0);
	addEntry(52, 23, 0);
	addEntry(23, 0, 0);
}

static void buildCharacterMenu() {
	// In state 25 paintTitle shows strings[56] followed by this number.
	titleIndex = Game.characterEntityIndex;
	addEntry(53, 24, 0);
	addEntry(54, 30, 0);
	addEntry(55, 29, 0);
}

/**
 * character is the list row's flag, that is, the object index plus 20. The second row reuses it,
 * so select toggles the record. The last row returns to the list, state 26.
 */
static void buildCharacterActions(int character) {
	titleIndex = character;
	addEntry(58, 28, 0);
	addEntry(59, 0, character);
	addEntry(23, 24, 0);
}

static void buildOptionsMenu() {
	titleIndex = 7;
	addEntry(16, 0, 1);
	addEntry(44, 0, 3);
	addEntry(17, 0, 2);
	addEntry(41, 0, 4);
	addEntry(61, 0, 6);
	addEntry(67, 0, 8);
	addEntry(58, 0, 9);
	// Kind 15 opens the reset confirmation, state 9.
	addEntry(42, 15, 0);
	addEntry(23, 0, 0);
}

static void buildNameEntryMenu() {
	// Kinds 33 and 34 call GameScreen.resetPhase and GameScreen.resetPhaseAlt.
	addEntry(68, 33, 0);
	addEntry(69, 34, 0);
	addEntry(23, 0, 0);
}

static void buildResetDoneMenu() {
	titleIndex = 48;
	addEntry(23, 2, 0);
}

/**
 * With no entries, itemCount and visibleCount are 0 and paintItemList draws no rows.
 */
static void buildEmptyMenu() {
	titleIndex = 28;
}

// Key repeat throttle: returns true when a held key should act again.
static final boolean repeatReady() {
	// Example: a counter at 0 is set to 13 and acts at once. The next three calls step it to 10
	// and return false, and from 10 every call acts.
	if (GameScreen.keyRepeatCounter <= 0)
		GameScreen.keyRepeatCounter = 13;
	else if (GameScreen.keyRepeatCounter != 10) {
		GameScreen.keyRepeatCounter--;
		return false;
	}
	return true;
}

/**
 * The name grid is six cells wide and a move past cell 29 is undone: 27 goes to 33 and back to 27.
 * Item lists wrap from the last row to the top, and text screens stop at the last page.
 */
final static void moveDown() {
	if (repeatReady()) {
		if (state == 18) {
			if ((selected += 6) > 29)
				selected -= 6;
		} else if (state == 10)
			scrollTop += 1;
		else if (!listMode) {
			if (++selected >= itemCount) {
				selected = 0;
				scrollTop = 0;
			}
			if (selected >= visibleCount + scrollTop)
				scrollTop += 1;
		} else if (visibleCount < itemCount
				&& visibleCount + scrollTop < itemCount)
			scrollTop += 1;
	}
}

/**
 * Left arrow. In the name grid it moves one cell, stopping at 0. Otherwise it steps the selected
 * setting down.
 */
final static void decrementItem() {
	if (state == 18) {
		if (--selected < 0)
			selected = 0;
	} else if (itemFlags != null && itemFlags.length != 0) {
		if (itemFlags[selected] == 1) {
			if (MediaManager.volume != 0) {
				// Steps of 10 between 0 and 100. Stepping down to 0 turns GameScreen.soundEnabled off, and
				// stepping down from 0 wraps to 100 and turns it on. incrementItem mirrors this.
				if ((MediaManager.volume -= 10) == 0) {
					GameScreen.soundEnabled = false;
					GameScreen.pauseSound();
				}
				MediaManager.applyVolume();
			} else {
				GameScreen.soundEnabled = true;
				GameScreen.playMenuMusic();
				MediaManager.volume = 100;
				MediaManager.applyVolume();
			}
		}
		if (itemFlags[selected] == 2)
			GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
		if (itemFlags[selected] == 3)
			GameScreen.levelMusicEnabled = !GameScreen.levelMusicEnabled;
		// The speed wraps from 0 to GameScreen.maxTurnSpeed.
		if (itemFlags[selected] == 4 && --GameScreen.turnSpeed < 0)
			GameScreen.turnSpeed = GameScreen.maxTurnSpeed;
	}
}

/**
 * Right arrow, the mirror of decrementItem; the grid stops at cell 29. Example: volume 90 goes to
 * 100 and 100 wraps to 0 with sound off.
 */
final static void incrementItem() {
	if (state == 18) {
		if (++selected > 29)
			selected = 29;
	} else if (itemFlags != null && itemFlags.length != 0) {
		if (itemFlags[selected] == 1) {
			if (MediaManager.volume != 100) {
				if ((MediaManager.volume += 10) == 10) {
					GameScreen.soundEnabled = true;
					GameScreen.playMenuMusic();
				}
				MediaManager.applyVolume();
			} else {
				GameScreen.soundEnabled = false;
				MediaManager.volume = 0;
				MediaManager.applyVolume();
				GameScreen.pauseSound();
			}
		}
		if (itemFlags[selected] == 2)
			GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
		if (itemFlags[selected] == 3)
			GameScreen.levelMusicEnabled = !GameScreen.levelMusicEnabled;
		if (itemFlags[selected] == 4 && ++GameScreen.turnSpeed > GameScreen.maxTurnSpeed)
			GameScreen.turnSpeed = 0;
	}
}

/**
 * Moving up from the top row wraps to the last one. Example: itemCount 8 and visibleCount 5 give
 * selected 7 and scrollTop 3.
 */
final static void moveUp() {
	if (repeatReady()) {
		if (state == 18) {
			if ((selected -= 6) < 0)
				selected += 6;
		} else if (state == 10) {
			if (scrollTop > 0)
				scrollTop--;
		} else if (!listMode) {
			if (--selected < 0) {
				selected = (short) (itemCount - 1);
				scrollTop = itemCount - visibleCount;
			}
			if (selected < scrollTop)
				scrollTop--;
		} else if (scrollTop > 0)
			scrollTop--;
	}
}

/**
 * GameScreen.link.closeConnections() runs only while Game.linkGameActive is set, and the flag is cleared
 * after it. A newState of -1 stays in state 1.
 */
static void exitToMenu(byte newState) {
	panelOpen = true;
	GameScreen.menuActive = true;
	if (Game.linkGameActive) {
		GameScreen.link.closeConnections();
		Game.linkGameActive = false;
	}
	// The progress screen shows while Game.unloadLevel runs, and the menu music restarts
	// afterwards.
	showingProgress = true;
	progressValue = (byte) 0;
	Game.unloadLevel();
	state = (byte) 1;
	showingProgress = false;
	if (newState >= 0)
		state = newState;
	GameScreen.pauseSound();
	GameScreen.playMenuMusic();
}

static void buildResetConfirm() {
	titleIndex = 43;
	// Kind 2 returns to options; kind 16 wipes the saved data.
	addEntry(0, 2, 0);
	addEntry(1, 16, 0);
}

/**
 * Adds one row per placed object of type 31, with flag i+20; for example, object 4 gets flag 24.
 * The offset keeps these flags clear of the setting flags 1 to 9. The last row goes to state 25.
 */
static void buildCharacterList() {
	titleIndex = 53;
	for (int i = 0; i < Game.entityCount; i++) {
		if (Game.placedObjects[i].type == 31)
			addEntry(57, 25, i + 20);
	}
	addEntry(23, 27, 0);
}

static void buildSoundPrompt() {
	titleIndex = 15;
	// Flag -1 turns sound off and -2 turns it on at volume 60; both then reach kind 0, the main
	// menu.
	addEntry(0, 0, -1);
	addEntry(1, 0, -2);
}

/**
 * Reads a text resource and wraps it to 161 pixels, the width loadBriefingText uses too.
 */
private static final String[] loadWrappedText(String string) {
	string = Resources.instance.readText(string);
	return Resources.instance.wrapText(string, font, 161, true);
}
}
