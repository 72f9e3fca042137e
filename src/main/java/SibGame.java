/*
 * Draws every screen of the game frame by frame and stores the high score table and options in a
 * record store. renderFrame is the entry point: it reads the keys, picks the screen Graphics or
 * the off-screen backBuffer, and dispatches on AppController.state, and inside the menu state on
 * AppController.subState, to draw that screen and act on its input. Nearly all shared state sits
 * in static fields of AppController; this class keeps only the per-screen counters, cursors and
 * working copies below. A game over ranks the score, inserts it into the eight-entry table and
 * runs name entry, then the high score list. loadHighScores and saveHighScores read and write one
 * 74-byte record: eight 9-byte entries followed by a difficulty byte and a sound byte.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// ---------------
// Menus, screens, HUD and high score storage
// ---------------

public class SibGame {

	// GAME VARIABLES

	// Rank names shown on the mission summary
	public static final String[] RANK_NAMES = {
		"上士",
		"上尉",
		"少校",
		"上校",
		"将军",
	};

	// Per-stage hint messages, drawn two lines at a time
	static final String[][] HINT_TEXTS = {
		{},
		{"我已经侦察到在你","的前方有一架大型","轰炸机，先摧毁它","的三个机枪！"},
		{},
		{"敌方有一艘","秘密的潜艇","小心飞行！"},
		{"我们正处于","冰原地带......","避开冰山","以免坠机！"},
		{},
		{},
		{},
		{},
		{},
		{},
	};

	// Set once a new game has been started from the menu
	static boolean stageInitialized = false;
	// Set once the game-over sequence has run
	static boolean resultShown      = false;

	// Key sequence that toggles the hidden option in OPTIONS
	static final int[] KEY_MASKS = {256, 65536, 32768, 2048};
	/**
	 * Index into KEY_MASKS of the next mask to match. It rises by one on each frame that has a
	 * match, drops back to 0 after more than 1000 ms without one, and on reaching 4 it toggles the
	 * debug overlay.
	 */
	static int  comboStep      = 0;
	/**
	 * Frames left in the blink after the combination is entered. On odd values the options screen
	 * is painted plain black for that frame.
	 */
	static int  blinkCounter   = 0;
	/**
	 * Time of the last matched combination key, in ms. The 1000 ms reset window is measured from
	 * it.
	 */
	static long comboStartTime = 0;

	public static boolean pendingFlag = false;

	// Time entering the current screen
	public static long stateStartTime;

	// Frames before menu input is accepted again
	public static int screenDelay = 0;

	// Background scroll position
	public static int scrollPosition = 0;

	// Frame counter for the high score and name entry screens
	public static int screenTick = 0;

	// Set when the game-over sequence finishes
	public static boolean stageCleared = false;

	// Number of times the stage-complete screen was entered
	public static int cutsceneCount = 0;

	// Edge profile of the laser beam
	static final int[] LASER_EDGE = {6, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 6};

	// Selection indicator for OPTIONS
	static int menuCursor = 0;

	// Frame counter of the about screen
	public static int creditsTick = 0;

	public static int actionCode = 0;

	// Back buffer for the menu screens
	static Image backBuffer = Image.createImage(176, 204);

	public static int textScrollOffset;

	// Index of the newly entered high score, -1 if none
	public static int highlightIndex = 0;

	// ENTER NAME variables
	public static int  nameCursor = 0;
	/**
	 * The three letters being edited on the name entry screen. Each cycles between 'A' and 'Z',
	 * and they start as the name held at the new table slot when the score is ranked.
	 */
	public static char[] nameChars = new char[3];

	/**
	 * Reset to 0 when the mission summary leads to the final screen. That screen draws its text
	 * only while this value is 0 or more.
	 */
	public static int messageTimer = 0;

	/**
	 * Both counters are reset to 0 together with messageTimer when the final screen is entered.
	 */
	public static int unlockCounter = 0;
	public static int bonusCounter  = 0;

	public static long lastInputTime = 0;

	// Frame counter of the options screen
	public static int menuTick = 0;

	// Scroll offset of the hard-mode stripes in options
	public static int stripeScroll = 0;

	// Working copies of the options while the options screen is open
	public static boolean audioEnabled   = false;
	public static boolean difficultyHard = false;

	// Frame counter for refreshing the HUD
	public static int blinkTick = 0;

	// Tile indices for the frame of the name entry field
	public static byte[] glyphMap = {0, 1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 4, 5, 6, 7, 15, 16, 14, 15,
			16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
			8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
			11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
			9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
			11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15,
			16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22,
			11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15,
			16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
			8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
			11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
			9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
			11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15,
			16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22,
			11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15,
			16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
			8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
			11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
			9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
			11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 23, 24, 25, 26, 27, 28, 26, 27, 28, 26, 27, 28, 26, 27, 28, 26, 27,
			28, 26, 27, 28, 26, 29, 30};

	// Widths of the proportional font, starting at the space character
	final static byte[] charWidths = {4, 5, 5, 7, 7, 8, 7, 4, 5, 5, 7, 7, 4, 5, 3, 6, 7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 3, 4, 7, 5,
			7, 6, 8, 7, 7, 7, 7, 7, 7, 7, 7, 5, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 6, 4, 7, 8, 4, 7,
			7, 7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 7, 7, 7, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 5, 8, 5, 6, 8};

	// Value shown on the debug overlay
	static int debugValue = -1;
	static int previousSelection = -1;
	static int pendingSelection = -1;

	// Frames of the opening splash animation
	public static byte splashStep = 0;

	// Current page of the help and about screens
	public static int helpPage = 1;

	// Loading Bar graphics
	public static void drawLoadingBar(Graphics g)
	{
		// Start Y-Baseline
		int y = 164;

		// Initialize
		g.setColor(0x000000);
		// Clears the whole 176x204 screen to black before the label and the bar are drawn.
		g.setClip(0, 0, 176, 204);
		g.fillRect(0, 0, 176, 204);

		// Hard clip window on full screen
		g.setClip(0, 0, 176, 204);

		// Load section: "Loading"
		AppController.drawSprite(g, 42, 71, y-2, 0,  0, 34, 13);

		// Progress bar
		y = 177;
		// 3*36+1 is 109 px, the full bar width. It is scaled by progress in percent, so progress
		// 50 gives 109*50/100 = 54 px, starting at x 33.
		int rightEdge = (3*36+1) * AppController.progress / 100;
		g.setClip(0, 0, 176, 204);
		// The bar is drawn in 4 px wide steps. Red falls linearly from 0xFF at the left to
		// 0xFF-0xBE = 0x41 at the right edge. At progress 0 the loop body never runs, so the
		// division by rightEdge is not reached.
		for (int x = 0; x < rightEdge; x += 4) {
			g.setColor(0xFF - 0xBE * x / rightEdge, 0, 0);
			g.fillRect(33 + x, y, 4, 5);
		}
	}

	// In-game pause menu
	public static void drawPauseMenu(Graphics g)
	{
		// Called each frame in state 6 after the frozen game frame has been copied from
		// backBuffer. It draws the menu and handles its keys in the same call.
		int x, y;

		// Background pattern
		for (x = 0; x < 8; x++)
		for (y = 0; y < 8; y++) {
			// Tiles an 8x8 grid of 20 px cells over the 160x160 play area with image 32. Each cell
			// gets its own clip, and the image is loaded before every draw so it is present.
			g.setClip(AppController.originX + x * 20, y * 20 + AppController.originY, 20, 20);
			AppController.loadImage(32);
			g.drawImage(AppController.images[32], AppController.originX + x * 20, y * 20 + AppController.originY, 0);
		}

		// Two fixed labels in the bottom corners of the screen, outside the play area.
		AppController.drawSprite(g, 1, 150, 187, 0, 0, 21, 14);
		AppController.drawSprite(g, 10, 0, 187, 0, 0, 21, 14);

		// Menu title
		AppController.drawSprite(g, 64, AppController.originX + 62, 15 + AppController.originY, 179, 0, 35, 14);

		// Menu entries
		int srcX    = 0;
		int sprLen = 0;
		int dstX    = 0;
		// Five rows spaced 14 px apart from y 48. srcX and sprLen select each row's label in the
		// sheet. Image 44 is used for the selected row and image 43 for the others.
		for (int i = 0; i < 5; i++)
		{
			switch (i) {
			case 0 : srcX = 0;   sprLen = 38; break;
			case 1 : srcX = 507; sprLen = 32; break;
			case 2 : srcX = 235; sprLen = 46; break;
			case 3 : srcX = 80;  sprLen = 71; break;
			case 4 : srcX = 151; sprLen = 52; break;
			default : break;
			}

			// Draw entries; entries 1 and 2 also show their current setting
			int valueX = 0, valueLen = 0;
			// Row 2 shows the difficulty value beside its label. Label and value are centred as
			// one block with an 8 px gap. For example hard gives 46 + 14 + 8 = 68 px, so dstX =
			// (160 - 68) / 2 = 46. Only the value is highlighted when the row is selected.
			if (i == 2) {
				if (AppController.difficultyHard) {
					valueX = 203;
					valueLen = 14;
				} else {
					valueX = 217;
					valueLen = 18;
				}
				dstX = (160 - (sprLen + valueLen + 8)) / 2;
				if (i == AppController.selectedItem) AppController.drawSprite(g, 44, AppController.originX + dstX + sprLen + 8, 48 + i * 14 + AppController.originY, valueX, 0, valueLen, 14);
				else                     AppController.drawSprite(g, 43, AppController.originX + dstX + sprLen + 8, 48 + i * 14 + AppController.originY, valueX, 0, valueLen, 14);
				AppController.drawSprite(g, 43, AppController.originX + dstX, 48 + i * 14 + AppController.originY, srcX, 0, sprLen, 14);
			} else
			if (i == 1) {
				// Row 1 uses the same two value sprites but in the opposite sense: region 203/14
				// appears when sound is off, and 217/18 when it is on.
				if (!AppController.audioEnabled) {
					valueX = 203;
					valueLen = 14;
				} else {
					valueX = 217;
					valueLen = 18;
				}
				// Centred the same way as row 2, for example 32 + 18 + 8 = 58 px gives dstX 51
				// with sound on.
				dstX = (160 - (sprLen + valueLen + 8)) / 2;
				if (i == AppController.selectedItem) AppController.drawSprite(g, 44, AppController.originX + dstX + sprLen + 8, 48 + i * 14 + AppController.originY, valueX, 0, valueLen, 14);
				else                     AppController.drawSprite(g, 43, AppController.originX + dstX + sprLen + 8, 48 + i * 14 + AppController.originY, valueX, 0, valueLen, 14);
				AppController.drawSprite(g, 43, AppController.originX + dstX, 48 + i * 14 + AppController.originY, srcX, 0, sprLen, 14);
			} else
			{
				// The other rows are just their label, centred in the 160 px play width.
				if (i == AppController.selectedItem) AppController.drawSprite(g, 44, AppController.originX + (160 - sprLen) / 2, 48 + i * 14 + AppController.originY, srcX, 0, sprLen, 14);
				else                     AppController.drawSprite(g, 43, AppController.originX + (160 - sprLen) / 2, 48 + i * 14 + AppController.originY, srcX, 0, sprLen, 14);
			}

		}

		// CONTROL: Movement and action
		if ((AppController.keyState & 2) != 0 || (AppController.keyState & 0x8000) != 0) AppController.selectedItem++;
		else
		if ((AppController.keyState & 1) != 0 || (AppController.keyState & 0x200) != 0) AppController.selectedItem--;
		else
		if ((AppController.keyState & 0x10) != 0) {
			// Resume
			AppController.state = 1;
			// Resuming through this key bit saves the table and options first and zeroes
			// gameTimer, the same as choosing row 0.
			saveHighScores();
			AppController.gameTimer = 0L;
		} else
		if ((AppController.keyState & 0x101020) != 0) {
			// Select option
			switch (AppController.selectedItem) {
			// Resume: back to the running game state 1, with options saved and gameTimer reset.
			case 0 : // Resume
				AppController.state = 1;
				saveHighScores();
				AppController.gameTimer = 0L;
				break;

			// Turning sound on starts the music at once. Turning it off only clears the flag here.
			case 1 : // Sound: On / Off
				AppController.audioEnabled = !AppController.audioEnabled;
				if (AppController.audioEnabled) AppController.startMusic();
				break;

			case 2 : // Difficulty
				AppController.difficultyHard = !AppController.difficultyHard;
				// The difficulty toggle is copied to difficultyFlag in every stage except 4, where
				// difficultyFlag keeps its value.
				if (AppController.stage != 4) AppController.difficultyFlag = AppController.difficultyHard;
				break;

			case 3 : // Back to the main menu
				AppController.state = 5;
				AppController.subState = 0;
				// Clears image slots 0..67 before the main menu is shown. screenDelay 3 makes the
				// menu ignore keys for its first frames, so the selecting key is not acted on
				// again.
				for (int i = 0; i < 68; i++) AppController.clearSlot(i);
				screenDelay = 3;
				AppController.selectedItem = 0;
				saveHighScores();
				break;

			case 4 : // Exit
				// State 2 is entered after saving. This method does nothing more for that state.
				AppController.state = 2;
				saveHighScores();
				break;

			default :
				break;
			}
		}

		// Wrap the selection
		if (AppController.selectedItem >= 5) AppController.selectedItem = 0;
		// The selection wraps both ways over the five rows: 5 becomes 0 and -1 becomes 4. The
		// movement bits are tested every frame, so a held key moves one row per frame.
		if (AppController.selectedItem < 0) AppController.selectedItem = 5 - 1;
	}

	// Draws the newly revealed rows of the scrolling background into the scroll buffer
	public static void drawScrollBackground()
	{
		// Stages 3 and 4 never draw into the scroll buffer here. Nothing is drawn either when the
		// speed is 0 or scrolling is disabled.
		if (AppController.stage == 3 || AppController.stage == 4) return;

		if (AppController.scrollSpeed == 0) return;

		if (!AppController.scrollEnabled) return;

		// The tile row that feeds the newly revealed lines. It goes down by one each time drawing
		// wraps past the bottom of the 160-line buffer.
		int row = AppController.scrollRow + 1;

		// The buffer line where the new strip starts. For example scrollAccum 400 gives 400/8 =
		// 50, so y = 110. A multiple of 160 gives 0 through the modulo.
		int y = 160 - AppController.scrollAccum / 8;
		y %= 160;
		if (scrollPosition >= 160) scrollPosition -= 160;

		// scrollPosition is kept below 160 and then advanced by the frame's scroll distance.
		scrollPosition += AppController.scrollSpeed;

		// Lines drawn so far this call. The loop below runs until scrollSpeed lines have been
		// covered.
		int drawn = 0;
		// Draws into the shared scroll buffer image, which renderFrame later copies to the screen
		// in two parts around the wrap line.
		Graphics g2d = AppController.scrollBuffer.getGraphics();

		// Draw one tile-row slice at a time until the scrolled distance is filled
		while (drawn < AppController.scrollSpeed) {
			// Keeps row inside 0..tileCount-1 so tileRow is never indexed out of range, even after
			// several wraps.
			int clampedRow = AppController.clamp(row, 0, AppController.tileCount - 1);

			// Current block variables
			int ct = AppController.tileType[AppController.tileRow[clampedRow]];
			// Copies the tile type's column count, row count, tile grid and image id into
			// AppController's shared cur* fields. Any other code reading them sees the values for
			// this row.
			AppController.curCols = AppController.colsPerType[ct];
			AppController.curRows = AppController.rowsPerType[ct];
			AppController.curTiles = AppController.tileSets[ct];
			AppController.scrollImageId = AppController.tileImage[ct];
			AppController.loadImage(AppController.scrollImageId);
			Image bmp = AppController.images[AppController.scrollImageId];

			// Picks which 160-line screen of the tile grid to use. For example curRows 40 with
			// cellH 16 gives 10 rows per screen and 4 screens, so tileRow 0 with offset 0 gives
			// 40/10 - 1 - 0 + 0 = 3.
			int virtualLine = AppController.curRows / (160 / AppController.cellH) - 1 - AppController.tileRow[clampedRow] + AppController.tileOffset[ct];

			int startY    = y / AppController.cellH;
			// A slice runs from y to the next cell boundary. With cellH 16 and y 110, startY is 6
			// and sliceH is 7*16 - 110 = 2. It is then cut to the scroll speed and to the buffer
			// bottom.
			int sliceH = (startY + 1) * AppController.cellH - y;
			if (sliceH > AppController.scrollSpeed) sliceH = AppController.scrollSpeed;
			if (sliceH + y > 160) sliceH = 160 - y;
			// Row of curTiles for this slice: the cell row inside the screen plus 160/cellH rows
			// for each earlier screen.
			int tileLine = startY + virtualLine * (160 / AppController.cellH);

			for (int x = 0; x < AppController.curCols; x++)
			{
				int idx = AppController.curTiles[tileLine][x];

				// Cell position in the sheet, which has sheetCols cells per row. For example
				// sheetCols 8, cellW 16 and index 19 give srcX 3*16 = 48 and srcY 2*cellH.
				int srcX = idx % AppController.sheetCols * AppController.cellW;
				int srcY = idx / AppController.sheetCols * AppController.cellH;
				// The clip limits the draw to one cell by one slice. The whole sheet is then drawn
				// offset so that the chosen cell lands at column x and cell row startY.
				g2d.setClip(x * AppController.cellW, y, AppController.cellW, sliceH);
				g2d.drawImage(bmp, x * AppController.cellW - srcX, startY * AppController.cellH - srcY, 0);
			}

			y += sliceH;
			drawn += sliceH;

			// Wrap to the top of the buffer and continue with the next tile row
			if (y >= 160) 
			{
				// Drawing passed the bottom, so it continues from the top of the buffer with the
				// previous tile row, and scrollPosition is set to the last slice height.
				y  -= 160;
				row--;
				scrollPosition = sliceH;
			}
		}
	}

	// Width of a string in the fixed 8 px font
	static int getFixedTextWidth(final String s)
	{
		// Every character counts as 8 px, CJK characters included. The summary and name entry
		// screens centre their labels with this.
		return s.length() * 8;
	}

	// Width of a string in the proportional font
	static int getTextWidth(final String s)
	{
		// Adds the table width of each character, indexed from the space character. Characters
		// below space or past the end of the table add 0. For example "12" is charWidths[17] +
		// charWidths[18] = 4 + 7 = 11.
		final int l = s.length();
		int res = 0;
		for (int i = 0; i < l; i++) {
			int c = s.charAt(i) - ' ';
			if (c >= 0 && c < charWidths.length) res += charWidths[c];
		}
		return res;
	}

	// Draws the options screen into the given graphics
	public static void drawOptionsMenu(Graphics g)
	{
		// Draws the static part of the options screen from the working copies difficultyHard and
		// audioEnabled and from menuCursor. renderFrame renders it into backBuffer on the first
		// frame and whenever the cursor moves, then copies it to the screen every frame.
		drawBackground(g);

		// Title and difficulty label
		AppController.drawSprite(g, 64, 64, 11, 285, 0, 47, 13);
		AppController.drawSprite(g, 43, 21, 39, 235, 0, 46, 13);

		// Difficulty values
		if (difficultyHard) {
			// The value in effect is drawn with image 44 and the other with image 43. Hard
			// highlights region 203, normal highlights region 217.
			AppController.drawSprite(g, 44, 20, 68, 203, 0, 14, 13);
			AppController.drawSprite(g, 43, 59, 68, 217, 0, 18, 13);
		} else {
			AppController.drawSprite(g, 43, 20, 68, 203, 0, 14, 13);
			AppController.drawSprite(g, 44, 59, 68, 217, 0, 18, 13);
		}

		// Sound label
		AppController.drawSprite(g, 43, 21, 115, 507, 0, 32, 13);

		// Sound values
		if (!audioEnabled) {
			// Sound off highlights region 203 and sound on highlights region 217, the reverse of
			// the difficulty row.
			AppController.drawSprite(g, 44, 88, 115, 203, 0, 14, 13);
			AppController.drawSprite(g, 43, 127, 115, 217, 0, 18, 13);
		} else {
			AppController.drawSprite(g, 43, 88, 115, 203, 0, 14, 13);
			AppController.drawSprite(g, 44, 127, 115, 217, 0, 18, 13);
		}

		AppController.drawSprite(g, 7, 85, 136, 0, 0, 20, 14);
		AppController.drawSprite(g, 7, 124, 133, 0, 14, 20, 18);

		// Confirm entry
		if (menuCursor == 0) {	
			AppController.drawSprite(g, 44, 21, 173, 281, 0, 70, 13);
		} else
		{
			AppController.drawSprite(g, 43, 21, 173, 281, 0, 70, 13);
		}

		// Back entry
		if (menuCursor == 1) {	
			AppController.drawSprite(g, 44, 117, 173, 351, 0, 36, 13);
		} else
		{
			AppController.drawSprite(g, 43, 117, 173, 351, 0, 36, 13);
		}

		AppController.drawSprite(g, 1, 150, 187, 0, 0, 21, 14);

		// OPTIONS: Menu Cursor
		int x = 0;
		int y = 0;
		// Cursor positions: 0 is confirm, 1 is back, 2 and 3 are the two sound values, and 4 and 5
		// are the hard and normal difficulty values. The arrow is drawn just left of each.
		switch (menuCursor) {
		case 0 : x = 12;  y = 173; break;
		case 1 : x = 108; y = 173; break;
		case 2 : x = 79;  y = 115; break;
		case 3 : x = 118; y = 115; break;
		case 4 : x = 11;  y = 68;  break;
		case 5 : x = 50;  y = 68;  break;
		default : break;
		}
		AppController.drawSprite(g, 13, x, y, 7, 0, 7, 11);
	}

	// Menu background
	public static void drawBackground(Graphics g)
	{
		// Fills the full 204 px height: a 24 px top strip, seven 24 px middle strips at y 24..168,
		// and a 12 px bottom strip at y 192.
		AppController.loadImage(8); g.setClip(0, 0, 176, 204);

		AppController.drawSprite(g, 8, 0, 0, 0, 0, 176, 24);
		for (int y = 1; y <= 7; y++)
		AppController.drawSprite(g, 8, 0, y * 24, 0, 24, 176, 24);
		AppController.drawSprite(g, 8, 0, 168 + 24, 0, 48, 176, 12);
	}

	// Draws one frame for the current state
	public static void renderFrame(Graphics g)
	{
		// Avoid re-entry
		if (AppController.rendering) return;
		// Set while a frame is being drawn so that a nested call returns at once. Each exit path
		// resets it, including the early returns in the game state, which skip flushFrame.
		AppController.rendering = true;		

		// Input
		AppController.readKeys();

		// During a transition draw into the back buffer
		Graphics g2;
		// While a transition is running, the frame is drawn into backBuffer instead of the screen.
		// The pause state later shows that copy as its backdrop.
		if (AppController.transition > 0) {
			g2 = backBuffer.getGraphics();
		} else {
			g2 = g;
		}

		switch (AppController.state) {
			// STATE: Splash screen
			case 0 :
			{
				// The start time is taken only once. The reveal frames below move it forward
				// again.
				if (!AppController.startTimeSet) {
					stateStartTime = System.currentTimeMillis();
					AppController.startTimeSet = true;
				}

				// Load menu images if necessary
				AppController.preload(30, 0);
				AppController.preload(66, 0);
				AppController.preload(42, 0);
				AppController.preload(37, 0);
				AppController.preload(0, 2);

				long time = System.currentTimeMillis();

				// The first 20 frames reveal the slogan from the left. The clip width is
				// splashStep*600/45, so step 14 already reaches 186 px, wider than the screen.
				if (splashStep < 20)
				{
					// Reveal the slogan from left to right
					g2.setColor(0xFFFFFF);
					g2.setClip(0, 0, 176, 204);
					g2.fillRect(0, 0, 176, 204);
					g2.setColor(0xFF0000);
					g2.setClip(0, 0, splashStep * 600 / 45, 204);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g2.drawString("移动互联 无限可能", 88, 130, Graphics.HCENTER | Graphics.TOP);

					splashStep++;
					// The start time is reset on each reveal frame, so the 2000 ms logo phase
					// counts from the last reveal frame.
					stateStartTime = System.currentTimeMillis();
				} else
				if (time - stateStartTime < 2000)
				{
					// Logo on white background
					g2.setColor(0xFFFFFF);
					g2.setClip(0, 0, 176, 204);
					g2.fillRect(0, 0, 176, 204);
					AppController.drawSprite(g2, 30, 48, 68, 0, 0, 80, 48);

					g2.setColor(0xFF0000);
					g2.setClip(0, 0, 176, 204);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g2.drawString("移动互联 无限可能", 88, 130, Graphics.HCENTER | Graphics.TOP);
				} else
				{
					// Goes to the publisher screen. Its own 2000 ms timer starts from this
					// stateStartTime.
					AppController.state  = 10;
					stateStartTime = System.currentTimeMillis();
				}
				break;
			}

			// STATE: Game running
			case 1 :
			{
				// Redraw the status bar when needed
				if (AppController.hudDirty || AppController.lastScoreShown != AppController.score)
				{
					// The status bar is redrawn only when the score changes or hudDirty is set.
					// Remembering the shown score prevents a redraw every frame.
					AppController.lastScoreShown = AppController.score;

					// Five digit score string
					String scoreString = "";
					// Builds exactly five digits with leading zeros, for example 4203 becomes
					// "04203". A score of 100000 or more shows only its last five digits.
					int temp = AppController.score;
					for (int i = 0; i < 5; i++) {
						scoreString = temp % 10 + scoreString;
						temp   /= 10;
					}

					// Top and bottom info areas
					AppController.drawSprite(g2, 35, 0, 0, 0, 0, 176, 24);
					AppController.drawSprite(g2, 35, 0, 168+14, 0, 24, 176, 26);

					// Left and right frame
					AppController.drawSprite(g2, 36, 0, 24, 0, 0, 8, 160);
					AppController.drawSprite(g2, 36, 168, 24, 8, 0, 8, 160);

					AppController.drawNumber(g2, scoreString, 28, 9, 0); 

					// Remaining bombs
					int maxBombs = 4;
					// Up to four bomb icons, drawn right to left from x 157, 12 px apart.
					int bombCount = AppController.bombs > maxBombs ? maxBombs : AppController.bombs;
					for (int i = 0; i < bombCount; i++) AppController.drawSprite(g2, 45, 157 - i * 12, 8, 0, 0, 12, 9);

					// Remaining lives
					int maxLives = 4;
					// Up to four life icons, drawn left to right from x 11, 10 px apart.
					int lifeCount = AppController.lives > maxLives ? maxLives : AppController.lives;
					for (int i = 0; i < lifeCount; i++) AppController.drawSprite(g2, 46, 11 + i * 10, 190, 0, 0, 10, 9);

					AppController.drawSprite(g2, 0, 10, 9, 0, 0, 12, 8);
					AppController.drawSprite(g2, 3, 150, 172 + 15, 0, 0, 21, 14);

					AppController.hudDirty = false;
				}

				// Periodic HUD refresh
				blinkTick++;
				// Marks the HUD dirty on every eighth frame (tick modulo 16 equal to 0 or 8), so
				// it is repainted regularly even without a score change.
				if (blinkTick % 16 == 0 || blinkTick % 16 == 8) AppController.hudDirty = true;

				// All further game drawing is limited to the 160x160 play area at the screen
				// origin.
				g2.setClip(AppController.originX, AppController.originY, 160, 160);

				// Update game logic, twice per frame on even shake values
				if (AppController.state != 6)
				{
				// The game logic runs twice in one frame when shake is positive and even, for
				// example shake 4 gives 2 passes and shake 3 gives 1. After each pass the scroll
				// buffer is brought up to date. The frame ends early, without drawing or flushing,
				// when the update leaves subState 6 in state 5, changes the state, or sets
				// scrolling. Exceptions from the update are printed and drawing goes on.
				int passes = 1;
				if (AppController.shake > 0 && AppController.shake % 2 == 0) passes = 2;
				try {
					int stateBefore = AppController.state;
					for (int count = 0; count < passes; count++) {
						AppController.updateGame();
						if (AppController.subState == 6 && AppController.state == 5) {
							AppController.rendering = false;
							return;
						}

						SibGame.drawScrollBackground();

						// Stop on state change or while scrolling
						if (stateBefore != AppController.state || AppController.scrolling) {
							AppController.rendering = false;
							return;
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
				}

				try {
					// The modulo applies after the division, so vScroll lies in 1..160. For
					// example scrollAccum 400 gives 50 and vScroll 110. Line pairs above 160 -
					// vScroll take the upper copy of the buffer and the rest take the copy 160 px
					// lower.
					if (AppController.shake > 0)
					{
						// Shaken background: every pair of lines is shifted by the wave table
						int vScroll = 160 - AppController.scrollAccum / 8 % 160;

						// The wave index starts at shake/2 and moves one entry per two-line pair,
						// wrapping over the table length.
						int wave = AppController.shake / 2;
						for (int y = 0; y < 160; y += 2)
						{
							int curY;
							if (y < (160 - vScroll)) curY = AppController.originY - vScroll;
							else                     curY = AppController.originY - vScroll + 160;

							wave = (wave + 1) % AppController.waveTable.length;

							// The horizontal offset scales linearly with shake. At shake 15 the
							// table value is used as it is, and at smaller shakes it is reduced in
							// proportion.
							int shift = AppController.waveTable[wave] * AppController.shake / 15;
							g2.setClip(AppController.originX, y + AppController.originY, 160, 2);
							g2.drawImage(AppController.scrollBuffer, AppController.originX + shift, curY, 0);
							// After the shifted pair is drawn, the strip it leaves uncovered at
							// one edge is filled from the buffer shifted by 160 px the other way,
							// so no gap appears. A shift of 0 gives a zero-width clip in the else
							// branch, which draws nothing.
							if (shift > 0) {
								g2.setClip(AppController.originX, y + AppController.originY, shift, 2);	
								g2.drawImage(AppController.scrollBuffer, AppController.originX + shift - 160, curY, 0); 
							} else {
								g2.setClip(AppController.originX + shift + 160, y + AppController.originY, -shift, 2);
								g2.drawImage(AppController.scrollBuffer, AppController.originX + shift + 160, curY, 0); 
							}
						}

					} else {
						// Background drawn in two parts around the wrap line
						int vScroll = 160 - AppController.scrollAccum / 8 % 160;
						// Two copies 160 px apart cover the play area across the buffer's wrap
						// line. For example vScroll 110 draws at originY - 110 and originY + 50.
						g2.drawImage(AppController.scrollBuffer, AppController.originX, AppController.originY - vScroll, 0);
						g2.drawImage(AppController.scrollBuffer, AppController.originX, AppController.originY - vScroll + 160, 0);
					}	

					// Draw all visible sprites
					for (int layer = 0; layer < 10; layer++) {
						int spr = 0;
						for (int o = 0; o < AppController.sprites[layer].length && spr < AppController.spriteCount[layer]; o++) {
	
							if (AppController.sprites[layer][o] != null)
							{ 
								Sprite sp = AppController.sprites[layer][o];
								if (sp.imageId != -1) {

									// Beam below this object type
									if (sp.typeId == 50200 && sp.subType == 2) {
										g2.setClip(AppController.originX, AppController.originY, 160, 160);
										// A negative lean draws 4 px columns from offs to -offs,
										// fading with distance. For example lean -8 gives offs -6,
										// so columns sit at dx -6, -2 and 2, with red 255 -
										// 6*200/16 = 180 at the outer ones.
										if (sp.lean < 0) {
											int offs = sp.lean * 3 / 4;
											for (int dx = offs; dx < -offs; dx += 4) {
												g2.setColor(255 - Math.abs(dx) * 200 / 16, 0, 0);
												g2.fillRect(AppController.originX + dx + sp.x, sp.y + AppController.originY, 4, 160 + AppController.originY - sp.y);
											}
										} else {
											// Otherwise two 1 px lines are drawn symmetric about
											// the sprite centre. For example lean 3 puts them at x
											// + 4 and x - 4.
											g2.setColor(255, 0, 0);
											int lineX = AppController.originX + sp.x + (7 - sp.lean);
											g2.drawLine(lineX, sp.y + AppController.originY, lineX, AppController.originY + 160);
											lineX = AppController.originX + sp.x + (sp.lean - 7);
											g2.drawLine(lineX, sp.y + AppController.originY, lineX, AppController.originY + 160);
										}
									}

									AppController.loadImage(sp.imageId);	
									Image image = AppController.images[sp.imageId];
									// A missing image leaves its id in debugText, which the error
									// screen shows if drawing then fails.
									if (image == null) AppController.debugText = "bitmap = " + sp.imageId;
		
									// Sprite positions are centres, so width/2 and height/2 are
									// subtracted to get the top-left corner.
									int x    = sp.x - sp.width / 2;
									int y    = sp.y - sp.height / 2;

									// Clip the sprite to the play area
									int tileH;
									int clipY;
									// The clip is cut to the play area. For example height 20 at y
									// -5 gives a 15 px clip from row 0, and y 150 gives 160 - 150
									// = 10 px.
									if (y < 0) {
										tileH = sp.height + y; 
										clipY = 0; 
									} else if (y + sp.height > 160) {
										clipY = y;
										tileH = 160 - y;
									} else {
										clipY = y;
										tileH = sp.height;
									}
	
									int tileW;
									int clipX;
									if (x < 0) {
										tileW = sp.width + x;
										clipX = 0;
									} else if (x + sp.width > 160) {
										clipX = x;
										tileW = 160 - x;
									} else {
										clipX = x;
										tileW = sp.width;
									}
	
									// A sprite wholly past an edge gives a negative clip size and
									// is not drawn. anchorX and anchorY shift the image so that
									// the wanted frame falls inside the clip.
									if (tileW >= 0 && tileH >= 0) {
										g2.setClip(clipX + AppController.originX, clipY + AppController.originY, tileW, tileH);
										g2.drawImage(image, AppController.originX + x - sp.anchorX, y - sp.anchorY + AppController.originY, 0);
									}
								}
								spr++;
							}
						}
	
						// Redraw part of the background over layer 5 late in stage 8
						if (AppController.stage == 8 && AppController.bossTimer >= 55 && layer == 5) {
							// In stage 8 once bossTimer reaches 55, a 90x36 block of the scroll
							// buffer is drawn over layers 0..5 at the top of the play area. Layers
							// 6..9 are still drawn above it.
							AppController.drawImageRegion(g2, AppController.scrollBuffer, AppController.originX + 35, AppController.originY, 35, 0, 90, 36);
						}
					}
				} catch (Exception e) {
					// Any exception while drawing the game switches to the error screen, which
					// prints debugText and debugText2.
					AppController.state = 3;
				}

				// [DEBUG] Sprite scores
				if (AppController.showDebug)
				{
					// The debug overlay writes each drawn sprite's score on both sides of it. The
					// clip here is absolute screen coordinates, not relative to the origin.
					g2.setClip(0, 0, 120, 160);
					for (int layer = 0; layer < 10; layer++) {
						int spr = 0;
						for (int o = 0; o < AppController.sprites[layer].length && spr < AppController.spriteCount[layer]; o++) {

							if (AppController.sprites[layer][o] != null) {
								Sprite sp = AppController.sprites[layer][o];
								if (sp.imageId != -1 && sp.score != -1) {
									g2.setColor(0x000000);
									g2.drawString("" + sp.score, AppController.originX + sp.x - sp.width / 2 - 16, sp.y + AppController.originY, 0);
									g2.drawString("" + sp.score, AppController.originX + sp.x + sp.width / 2, sp.y + AppController.originY, 0);
								}
							}
						}
					}
				}

				// Charge bar
				if (AppController.flashTimer >= 6)
				{
					// The charge bar shows once flashTimer reaches 6, filled over 13 steps. For
					// example flashTimer 12 gives r 6, width 6*18/13 = 8, so four 2 px segments
					// are drawn.
					int r = AppController.clamp(AppController.flashTimer - 6, 0, 13);

					g2.setClip(AppController.originX, AppController.originY, 160, 160);
					g2.setColor(0x000000);
					g2.fillRect(AppController.originX + 3, AppController.originY + 160 - 10, 20, 5);
					g2.setColor(0x000000);	
					int width = r * 18 / 13;
					for (int x = 0; x < width; x += 2) {
						// Green falls from 0xFF across the 18 px bar, so the fill goes from yellow
						// toward red.
						g2.setColor(0xFF, 0xFF - 0xFF * x / 18, 0);
						g2.fillRect(AppController.originX + 4 + x, AppController.originY + 160 - 9, 2, 3);
					}
				} 

				// Laser beam from the player upwards
				if (AppController.laserTimer > 0)
				{
					g2.setClip(AppController.originX, AppController.originY, 160, 160);
					if (AppController.player.y > 16) {
						// LASER_EDGE has 19 entries indexed by dx + 9, so laserSpan / 2 must
						// stay within 1..9. Above 9 the index runs out of range, and at 0 the
						// colour divides by zero.
						int distMax = AppController.laserSpan / 2;
						for (int dx = -distMax; dx <= distMax; dx++) {
							int dist = Math.abs(dx);
							// The centre column is white, and the edge columns reach (255, 169, 0)
							// at dist = distMax.
							g2.setColor(0xFF, 0xFF - dist * 86 / distMax, 0xFF - dist * 255 / distMax);
							// The beam reaches from the top of the play area down to 16 px above
							// the player, less LASER_EDGE at each column, so the outer columns end
							// higher.
							g2.fillRect(AppController.originX + AppController.player.x + dx, AppController.originY, 1, AppController.player.y - 16 - LASER_EDGE[dx + 9]);
						}
					}

					// The beam fades out by 4 per frame and stops at 0. The charge effect below
					// shows only while no beam is active.
					AppController.laserTimer -= 4;
					if (AppController.laserTimer < 0) AppController.laserTimer = 0;

				} else 
				if (AppController.flashTimer > 0)
				{
					// Charging effect above the player
					int width  = 16;
					int height = 16;
					// A 16x16 effect sits above the player. When it would start above the play
					// area, its height is cut by the overflow and it is drawn from row 0.
					int effectY = AppController.player.y - AppController.player.width;
					if (effectY < 0) 
					{
						height += effectY; 
						effectY = 0; 
					}

					// The frame column is (3 - flashTimer%4)*16, so the four frames are shown in
					// reverse order, one per tick.
					AppController.drawSprite(g2, 25, AppController.originX + AppController.player.x - width / 2, effectY + AppController.originY, (3 - AppController.flashTimer % 4) * width, 0, width, height);
				}

				// DEBUG-Strings
				if (AppController.showDebug)
				{
					g2.setColor(0xFF0000);
					g2.setClip(0, 0, 176, 204);
					g2.drawString("" + AppController.gameTimer, 20, 50, 0);
					g2.drawString("" + debugValue, 20, 65, 0);
				}

				// HINTS
				if (AppController.showHint)
				{
					// Number of two-line pages, rounded up: 4 lines give 2 pages and 3 lines also
					// give 2.
					int count = (HINT_TEXTS[AppController.stage].length + 1) / 2;

					// hintScroll drops by pageStep when a page is drawn and rises by scrollSpeed each
					// frame. The next pair appears once it is back at 0, about pageStep / scrollSpeed
					// frames later.
					int pageStep = AppController.hintSpeed / count;
					if (AppController.hintScroll >= 0 && AppController.hintIndex < HINT_TEXTS[AppController.stage].length)
					{
						AppController.hintScroll -= pageStep;

						// Render the next two lines into the overlay
						Graphics og = AppController.overlay.getGraphics();
						og.setColor(0x000000);
						og.setClip(0, 0, AppController.overlay.getWidth(), AppController.overlay.getHeight());
						og.fillRect(0, 0, AppController.overlay.getWidth(), AppController.overlay.getHeight());

						AppController.drawText(og, HINT_TEXTS[AppController.stage][AppController.hintIndex], 25, 1, 1);
						if (AppController.hintIndex + 1 < HINT_TEXTS[AppController.stage].length) AppController.drawText(og, HINT_TEXTS[AppController.stage][AppController.hintIndex + 1], 25, 23, 1);

						// Increment by pairs
						AppController.hintIndex += 2;
					}

					g2.setClip(AppController.originX, AppController.originY, 160, 160);
					// The overlay is drawn 40 px down into the play area on every frame the hint
					// is active, not only when a page changes.
					AppController.drawImageRegion(g2, AppController.overlay, AppController.originX, AppController.originY + 40, 0, 0, 160, 160);
					AppController.hintScroll += AppController.scrollSpeed;
				}

				// Stage title
				if (AppController.showStats)
				{
					// stageInfo holds the stage number in [0] and a letter code 0, 1 or 2 in [1].
					// The title is 53 px wide, or 67 with a letter, and is centred: (160 - 67)/2 =
					// 46.
					int letter = AppController.stageInfo[AppController.stage][1];
					int textW  = 53; if (letter != 0) textW += 14;
					int x    = (160 - textW) / 2;

					int baseY = AppController.originY + 68 + 12;

					AppController.drawSprite(g2, 64, AppController.originX + 44, baseY - 16, 214, 0, 71, 13);
					AppController.drawSprite(g2, 64, AppController.originX + x, baseY, 83, 0, 35, 13);

					// Stage number
					x += 44;
					// Digit sprites are 9 px apart in the sheet, starting with 1, so stage number
					// 3 reads srcX 18.
					AppController.drawSprite(g2, 64, AppController.originX + x, baseY, 0 + 9 * (AppController.stageInfo[AppController.stage][0] - 1), 0, 9, 13);
					x += 9;

					// Stage letter A / B
					if (letter != 0) {
						if (letter == 1) AppController.drawSprite(g2, 64, AppController.originX + x, baseY, 54, 0, 14, 13);
						else             AppController.drawSprite(g2, 64, AppController.originX + x, baseY, 68, 0, 15, 13);
					}
				}

				// Transition to the pause menu
				if (AppController.transition == 1) {		
					// transition 2 turns into 1 on one frame and into state 6 on the next. Both
					// frames render into backBuffer, so the last game frame stays there as the
					// pause menu backdrop.
					AppController.state = 6;
					AppController.transition   = 0;
				} else 
				if (AppController.transition == 2) AppController.transition = 1;

				// Plays tune 6 once each time the flag is raised.
				if (AppController.tuneDue) {
					AppController.tuneDue = false;
					AppController.playTune(6, 1);
				}

				break;
			}

			// STATE: Error screen
			case 3 :
				// The error screen prints the two debug strings in black on white.
				g2.setClip(0, 0, 176, 204);
				g2.setColor(0xFFFFFF);
				g2.fillRect(0, 0, 176, 204);

				g2.setColor(0x000000);
				if (AppController.debugText != null) g2.drawString(AppController.debugText, 0, AppController.originY, 0);
				if (AppController.debugText2 != null) g2.drawString(AppController.debugText2, 0, AppController.originY + 20, 0);
				break;

			// STATE: Menu
			case 5 : 
				switch (AppController.subState)
				{
				// Main menu
				case 0 :
				{
					// The menu tune is started only when it is not already the pending tune, so it
					// is not restarted every frame.
					if (AppController.pendingTune != 9) AppController.playTune(9, 1);

					// Both flags are cleared on every main menu frame, so the next start from here
					// runs the full new-game setup.
					stageInitialized = false;
					resultShown = false;

					int y = 170;
					int x = 43;

					AppController.drawSprite(g2, 37, 0, 0, 0, 0, 176, 204);
					AppController.drawSprite(g2, 1, 150, 172 + 15, 0, 0, 21, 14);

					// Left arrow
					AppController.drawSprite(g2, 13, x - AppController.arrowFrame / 2, y, 0, 0, 7, 11);

					// Right arrow
					AppController.drawSprite(g2, 13, 176 - x - 7 + AppController.arrowFrame / 2, y, 7, 0, 7, 11);

					// arrowFrame cycles 0..10, moving each arrow outward by up to 5 px.
					AppController.arrowFrame++;
					if (AppController.arrowFrame > 10) AppController.arrowFrame = 0;

					// For 4 frames after a move, sprite 16 is drawn in place of the entry label.
					if (AppController.cursorDelay > 0) {
						AppController.drawSprite(g2, 16, 63, y, 0, 0, 50, 12);
						AppController.cursorDelay--;

					} else {
						// Current entry label
						int sprLen = 0;
						int srcX = 0;
						switch (AppController.selectedItem) {
						case 0 : srcX = 387; sprLen = 33; break;
						case 1 : srcX = 38;  sprLen = 42; break;
						case 2 : srcX = 582; sprLen = 51; break;
						case 3 : srcX = 420; sprLen = 46; break;
						case 4 : srcX = 466; sprLen = 41; break;
						case 5 : srcX = 151; sprLen = 52; break;
						default : break;
						}

						AppController.drawSprite(g2, 43, (176 - sprLen) / 2, y - 2, srcX, 0, sprLen, 14);
					}

					// CONTROL: Movement and action
					if (screenDelay <= 0) {
						// Input is ignored while screenDelay is above 0. It is decremented on
						// every frame, including frames with input.
						if ((AppController.keyState & 8) == 8 || (AppController.keyState & 0x2000) == 0x2000) {
							AppController.selectedItem = (AppController.selectedItem + 1);
							AppController.cursorDelay = 4;
							// The selection wraps by menuCount. The label table above covers
							// entries 0..5.
							if (AppController.selectedItem == AppController.menuCount) AppController.selectedItem = 0;

						} else
						if ((AppController.keyState & 4) == 4 || (AppController.keyState & 0x800) == 0x800) {
							AppController.selectedItem = (AppController.selectedItem - 1);
							if (AppController.selectedItem < 0) AppController.selectedItem = AppController.menuCount - 1;	
							AppController.cursorDelay = 4;
						} else
						if ((AppController.keyState & 0x20) == 0x20 || (AppController.keyState & 0x1000) == 0x1000 || (AppController.keyState & 0x100000) == 0x100000) {
							// The chosen entry maps to a subState through menuNext. The target
							// screen's counters are set up here: the start screen gets
							// selectedItem 1, the high scores have no highlighted row, the options
							// take working copies of the current settings, -1 switches to state 2,
							// and the about and help screens start at page 1.
							AppController.subState = AppController.menuNext[AppController.selectedItem];
							AppController.cursorDelay = 0;
							AppController.selectedItem = 0;
							if (AppController.subState == 1) {AppController.selectedItem = 1;}
							else
							if (AppController.subState == 4) {
								screenTick = 0;
								highlightIndex = -1;
							} else
							if (AppController.subState == 2) {
								menuTick = 0;
								audioEnabled = AppController.audioEnabled;
								difficultyHard = AppController.difficultyHard;
								menuCursor = 0;
							} else
							if (AppController.subState == -1) AppController.state = 2;
							else
							if (AppController.subState == 3) {helpPage = 1; creditsTick = 0;} else
							if (AppController.subState == 10) helpPage = 1;
						}
					} screenDelay--;
					break;
				}

				// Start a new game or the next stage
				case 1 :
					// The game mode is 0 for stage 4 and 1 otherwise. It is stored with the score
					// when the score enters the table.
					if (AppController.stage == 4) AppController.gameMode = 0; else AppController.gameMode = 1;
					// The first pass after the main menu resets the run (3 bombs, 1 life, score,
					// level, medals and stage 0) and goes to loading. Later passes, reached from
					// the mission summary, keep the run and also set needsRestart and ask for
					// garbage collection.
					if (!stageInitialized)
					{
						stageInitialized = true;
						AppController.subState = 5;
						AppController.needsReload = true;
						AppController.needsPaint = true;		
						AppController.bombs = 3;
						AppController.lives = 1;
						AppController.level = 0;
						AppController.medals = 0;
						AppController.sessionTick = 0;
						AppController.score = 0;
						AppController.progress = 0;			
						AppController.stage = 0;
						break;
					}
					AppController.subState = 5;
					AppController.needsReload = true;
					AppController.progress = 0;			
					AppController.needsPaint = true;
					AppController.needsRestart = true;
					System.gc();
					break;

				// Options
				case 2 :
				{
					// The blink counter runs down by one per frame. The black odd frames skip
					// input and drawing for that frame.
					if (blinkCounter > 0) blinkCounter--;

					// Blink after the hidden combination was entered
					if (blinkCounter % 2 == 1) {
						g2.setColor(0x000000);
						g2.setClip(0, 0, 176, 204);
						g2.fillRect(0, 0, 176, 204);
						break;
					}

					// Entering the options resets the combination and the blink.
					if (menuTick == 0) {
						comboStep = 0;
						comboStartTime  = 0;
						blinkCounter   = 0;
					}

					// Compare for sequence
					if ((AppController.keyState & KEY_MASKS[comboStep]) != 0) {
						comboStep++;
						comboStartTime = System.currentTimeMillis();
					} else {
						if (System.currentTimeMillis()-comboStartTime > 1000) comboStep = 0;
					}

					// Completing all four masks switches the debug overlay and starts a 10-frame blink.
					if (comboStep == 4) {
						AppController.showDebug = !AppController.showDebug;
						comboStep    = 0;
						blinkCounter = 10;
					}

					// The static part of the screen is kept in the back buffer
					if (menuTick == 0) drawOptionsMenu(backBuffer.getGraphics());
					AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);

					// Scrolling stripes in hard mode
					if (difficultyHard) {
						// Two stripe pairs, at py 12 and 28, move 6 px per frame inside a 16 px
						// cycle.
						for (int py = 12; py < 44; py += 16) {
							AppController.drawSprite(g2, 22, 130, py + (15 - stripeScroll % 16), 0, 0, 2, 6);
							AppController.drawSprite(g2, 22, 132, py + (15 - stripeScroll % 16), 0, 0, 2, 6);
						}
						stripeScroll += 6;
					}

					AppController.drawSprite(g2, 6, 116, 60, 96, 0, 32, 32);

					int lastCursor = menuCursor;

					// Logic
					if ((AppController.keyState & 0x280c) != 0) {
						// Flipping bit 0 switches confirm and back, and also switches between the
						// two values of a row (2 and 3, 4 and 5). The switch below then applies
						// the new value.
						menuCursor ^= 1;
					} else
					if ((AppController.keyState & 0x201) != 0) {
						// From confirm or back the cursor jumps to the current sound value (3 if
						// on, 2 if off). From sound it jumps to the current difficulty value (4 if
						// hard, 5 otherwise). On the difficulty row it stays put.
						if (menuCursor < 4) {
							if (menuCursor < 2) {
								if (audioEnabled) menuCursor = 3; else menuCursor = 2;
							} else
							{
								if (difficultyHard) menuCursor = 4;
								else            menuCursor = 5;
							}
						}

					} else
					if ((AppController.keyState & 0x8002) != 0) {
						// From difficulty the cursor goes to the current sound value. From sound,
						// subtracting 2 lands on confirm or back.
						if (menuCursor > 1) {
							if (menuCursor > 3) {
								if (audioEnabled) menuCursor = 3; else menuCursor = 2;
							} else
							menuCursor = menuCursor - 2;
						}

					} else
					if (AppController.keyState != 0) {
						// Any other key acts only on confirm or back. Confirm copies the working
						// values to AppController and saves them. Back returns without copying.
						switch (menuCursor) {
						case 0 :
							// Apply and save the options
							AppController.subState = 0;
							screenDelay     = 1;
							AppController.selectedItem = 0;
							AppController.difficultyHard = difficultyHard;			
							AppController.audioEnabled  = audioEnabled;
							saveHighScores();	
							break;

						case 1 :
							// Back without applying
							AppController.subState = 0;
							AppController.selectedItem = 0;
							screenDelay   = 1;
							break;

						default :
							break;
						}
					}

					// Resting on a value applies it to the working copy at once. Position 3 calls
					// startMusic on every frame the cursor stays there.
					switch (menuCursor) {
					case 2 : audioEnabled  = false; break;
					case 3 : audioEnabled  = true; AppController.startMusic(); break;
					case 4 : difficultyHard = true; break;
					case 5 : difficultyHard = false; break;
					default : break;
					}

					// Redraw menu buffer
					if (lastCursor != menuCursor) drawOptionsMenu(backBuffer.getGraphics());
					menuTick++;
					break;
				}

				// About
				case 3 :
					// On the first frame the background is rendered once into backBuffer and the
					// start time is taken.
					if (creditsTick == 0) {
						drawBackground(backBuffer.getGraphics());
						stateStartTime = System.currentTimeMillis();
					}

					AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);

					g2.setColor(0xFFFFFF);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

					switch (helpPage) {
					case 1:
						g2.drawString("--西伯利亚攻击--", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("版本", 88, 35, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("1.13", 88, 55, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("© 星河游戏 2004", 88, 75, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("--信息与支持--", 88, 100, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("www.stellar-games.example", 88, 120, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("support@stellar-games.example", 88, 140, Graphics.HCENTER | Graphics.TOP);
						break;

					case 2:
						g2.drawString("--制作人员--", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("项目经理：", 88, 35, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("Jordan Blake", 88, 55, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("游戏设计：", 88, 75, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("林晓  周航", 88, 95, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("程序设计：", 88, 115, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("吴迪  孙远", 88, 135, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("测试：", 88, 155, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("赵宁", 88, 175, Graphics.HCENTER | Graphics.TOP);
						break;

					default:
						break;
					}

					// Back and next labels
					if (helpPage < 2) {
						AppController.drawSprite(g2, 10, 0, 172 + 15, 0, 0, 20, 14);	
						AppController.drawSprite(g2, 67, 148, 172 + 15, 0, 0, 28, 14);
					} else
					{
						AppController.drawSprite(g2, 10, 0, 172 + 15, 0, 0, 20, 14);
					}

					// Only exact key values act here: 32 turns to the next page, up to 2, and 16
					// returns to the main menu.
					if (AppController.keyState == 32 && helpPage < 2) helpPage++;

					if (AppController.keyState == 16) {
						AppController.selectedItem = 0;
						AppController.subState = 0;
						screenDelay = 3;
					}

					// Advances 3 per frame. On this screen it is only compared with 0.
					creditsTick += 3;

					// Image slots 65 and 12 are released on every frame of this screen.
					AppController.clearSlot(65);
					AppController.clearSlot(12);

					System.gc();
					break;								

				// High scores
				case 4 :
				{
					// The background and title are rebuilt in backBuffer every frame, because the
					// title moves.
					Graphics buffer = backBuffer.getGraphics();
					drawBackground(buffer);

					// Title slides in from the bottom
					int y = (16 + 160) - screenTick * 2;
					if (y < 16) y = 16;

					AppController.drawSprite(buffer, 64, 49, y, 332, 0, 78, 13);

					if (!resultShown) {
						AppController.drawSprite(buffer, 10, 0, 172 + 15, 0, 0, 20, 14);
					} else
					AppController.drawSprite(buffer, 3, 150, 172 + 15, 0, 0, 21, 14);

					y += 22;
	
					AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);
	
					// Up to eight rows, 20 px apart, are drawn only while above y 184, so they
					// appear as the title rises. With the title at 16 they sit at y 38..178.
					for (int i = 0; i < 8 && y < 160 + 24; y += 20, i++) {
						int x = 14;

						// Five digit score string
						String scoreString = "";
						int temp = AppController.highScores[i];
						for (int k = 0; k < 5; k++) {
							scoreString = temp % 10 + scoreString;
							temp   /= 10;
						}

						x += 13;

						// The new entry blinks
						if (i != highlightIndex || screenTick % 2 == 0) 
						{
							// The stage label is rebuilt from stageInfo of the stored stage: the
							// number, then A or B for letter codes 1 and 2.
							String s = "第" + AppController.stageInfo[AppController.rankStage[i]][0];
							if (AppController.stageInfo[AppController.rankStage[i]][1] == 1)      s += "A";
							else if (AppController.stageInfo[AppController.rankStage[i]][1] == 2) s += "B";
							String t = s + "关";

							AppController.drawLabel(g2, "" + AppController.names[i], x + 5, y, 1);
							x += 50;
							AppController.drawLabel(g2, t, x + 5, y, 1);
							x += 50;
							AppController.drawLabel(g2, scoreString, x + 5, y, 1);
						}
					}

					screenTick++;

					// Back to the main menu
					if (AppController.keyState != 16 && AppController.keyState != 32) break;

					// Image slots 0..63 are released except 7, 8, 12 and 43, then image 37 is
					// loaded for the main menu backdrop.
					for (int i = 0; i < 64; i++) if (i != 12 && i != 8 && i != 43 && i != 7) AppController.clearSlot(i);

					AppController.loadImage(37);

					AppController.subState = 0;
					screenDelay = 3;
					AppController.selectedItem = 0;
					break;
				}

				// Loading the stage
				case 5 :
					// While a restart is requested and not done, the stage is loaded once and the
					// bar is redrawn each frame. After that, state 1 starts with a full HUD
					// redraw.
					if (AppController.needsRestart && !AppController.restartDone) 
					{
						if (AppController.needsReload) {
							AppController.loadStage(6);
							AppController.needsReload = false;
						}					

						drawLoadingBar(g2);

					} else 
					{
						AppController.state = 1;
						AppController.hudDirty = true;
						AppController.restartDone = false;
					}
					break;

				// Stage completed
				case 6 :
					// A single pass that moves on to the summary and counts one more completed
					// stage. keyState and hintTimer are cleared.
					AppController.subState  = 7;
					AppController.keyState  = 0;
					AppController.hintTimer = 0;
					cutsceneCount++;
					break;

				// Mission summary
				case 7 :
				{
					Graphics buffer = backBuffer.getGraphics();
					drawBackground(buffer);

					int y = 16; 
					int lineSpacing = 18;
					int medalStep = 12;
					int cell = 16;
					int left = 16;

					AppController.drawSprite(buffer, 9, 147, 185, 0, 0, 24, 16);

					AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);

					// Centred with the fixed 8 px width: 6 characters make 48 px, so x = 64.
					AppController.drawLabel(g2, "任务完成 ！", (176 - getFixedTextWidth("任务完成 ！")) / 2, y, 1);

					y += lineSpacing;
					AppController.drawLabel(g2, "祝贺你 ！", (176 - getFixedTextWidth("祝贺你 ！")) / 2, y + 3, 1);

					// Hits
					y += lineSpacing * 2 - 12;
					AppController.drawText(g2, " 击落数:", left, y, 1);
					String t = "" + AppController.hits;
					AppController.drawText(g2, t, 176 - left - getTextWidth(t), y, 1);
					y += lineSpacing;

					// Hit accuracy
					if (AppController.shots > 0) {
						AppController.drawText(g2, " 命中率:", left, y, 1);
						String accuracy;
						// An integer percentage, for example 45 hits from 120 shots gives 37%.
						// Zero hits shows "0" with no percent sign, and the row is left out when
						// there were no shots.
						if (AppController.hits == 0) accuracy = "0"; else accuracy = AppController.hits * 100 / AppController.shots + "%";
						AppController.drawText(g2, accuracy, 176 - left - getTextWidth(accuracy), y, 1);
						y += lineSpacing;
					}

					// Score
					AppController.drawText(g2, " 得分:", left, y, 1);
					t = "" + AppController.score;
					AppController.drawText(g2, t, 176 - left - getTextWidth(t), y, 1);
					y += lineSpacing;

					// Rank
					AppController.drawText(g2, " 等级:", left, y, 1);
					int level = AppController.level;
					// Levels 0-9 map to rank 0, 10-14 to 1, 15-24 to 2, 25-29 to 3, and 30 or more
					// to 4. For example level 17 gives rank 2.
					int rank  = level < 10? 0 : level < 15? 1 : level < 25? 2 : level < 30? 3 : 4;
					String rankName = RANK_NAMES[rank];
					AppController.drawText(g2, rankName, 176 - left - getFixedTextWidth(rankName) - 11, y, 1);
					y += lineSpacing;

					// Total medals
					AppController.drawText(g2, " 勋章:", left, y, 1);
					t = "" + AppController.medals;
					AppController.drawText(g2, t, 176 - left - getTextWidth(t), y, 1);
					y += lineSpacing + lineSpacing / 6;

					// Medal grid, at most four rows
					int perRow = (176 - 2 * left) / medalStep;
					int medals = AppController.medals;
					if (medals > perRow * 4) medals = perRow * 4;

					int x = (176 - ((perRow - 1) * medalStep + cell)) / 2;
					for (int i = 0; i < medals; i++)
						AppController.drawSprite(g2, 17, x + i % perRow * medalStep, y + i / perRow * 17, 8 * cell, 0, cell, cell);

					// The summary stays up until a key with bit 0x20 or 0x100000 is pressed.
					if ((AppController.keyState & 0x20) != 0x20 && (AppController.keyState & 0x100000) != 0x100000) break;

					// Stages 0..3 go straight to loading the next stage. Stage 4 goes through
					// subState 1, which also loads. Stage 5 and above leads to the final screen.
					if (AppController.stage < 5) {
						if (AppController.stage != 4 && AppController.stage != 5 && AppController.stage != 7 && AppController.stage != 9) {
							// Continue with the next stage
							AppController.subState = 5;
							AppController.needsReload = true;
							AppController.progress = 0;			
							AppController.needsPaint = true;
							AppController.needsRestart = true;
							break;
						}
						AppController.subState = 1;
						break;
					}

					AppController.subState = 9;
					messageTimer = 0;
					unlockCounter = 0;
					bonusCounter  = 0;
					break;
				}

				// Enter name for a new high score
				case 8 :
				{
					int top = 16;
					int lineH = 15;
					// The field sits at 15*8 + 16 + 20 = 156 px, below the text lines.
					int fieldY = lineH * 8 + top + 20;
					int y = top;
					int frameX = 74;

					Graphics buffer = backBuffer.getGraphics();
					drawBackground(buffer);

					AppController.drawSprite(buffer, 64, 49, y, 332, 0, 78, 13);

					y += 3 * lineH - 10;

					AppController.drawSprite(buffer, 1, 150, 172 + 15, 0, 0, 21, 14);

					// Frame around the name field
					for (int col = frameX / 8; col < (frameX + 56) / 8; col++)
						for (int row = fieldY / 8; row < fieldY / 8 + 2; row++) {
							// The tile index is col * 22 + row. With frameX 74 and fieldY 156 this
							// covers columns 9..15 and rows 19..20, so for example (9, 19) reads
							// entry 217.
							AppController.drawSprite(buffer, 29, col*8, row*8, 8 * glyphMap[col * 22 + row], 0, 8, 8);
						}

					AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);

					AppController.drawLabel(g2, "祝贺你 ！", (176 - getFixedTextWidth("祝贺你 ！")) / 2, y, 1);

					y += lineH + 5;
					AppController.drawLabel(g2, "你的得分在", (176 - getFixedTextWidth("你的得分在")) / 2, y, 1);

					y += lineH + 5;
					// The shown place is 1-based, so table slot 0 reads as place 1.
					String place = "第" + (highlightIndex + 1) + "名";
					AppController.drawLabel(g2, place, (176 - getFixedTextWidth(place)) / 2, y, 1);

					y = fieldY;
					AppController.drawLabel(g2, "输入你的名字:", (176 - getFixedTextWidth("输入你的名字:")) / 2, y - 12 - 6 - 2, 1);

					int x = 60;
					AppController.drawText(g2, "* ", x, y, 1);
					AppController.drawText(g2, " ", x + 8, y, 1);
					x += 16;
	
					// Name with blinking cursor
					String nameString = new String(nameChars, 0, nameChars.length);
					for (int i = 0; i < 3; i++)
					{
						// The character under the cursor is shown only in the first 4 of every 8
						// frames, so it blinks.
						if (i != nameCursor || (screenTick % 8 < 4)) AppController.drawText(g2, nameString.substring(i, i+1), x, y, 1);
						x += 8;
					}

					AppController.drawText(g2, " ", x, y, 1);
					AppController.drawText(g2, "*", x + 8, y, 1);

					// Enter name
					if ((AppController.keyState & 0x804) != 0) {
						if (nameCursor > 0) nameCursor--;
					} else
					if ((AppController.keyState & 0x2008) != 0 && nameCursor < 2) {
						nameCursor++;
					} else 
					if ((AppController.keyState & 0x201) != 0) {
						if (nameChars[nameCursor] == 'Z') nameChars[nameCursor] = 'A'; else nameChars[nameCursor]++;
					} else
					if ((AppController.keyState & 0x8002) != 0) {
						if (nameChars[nameCursor] == 'A') nameChars[nameCursor] = 'Z'; else nameChars[nameCursor]--;
					} else
					if ((AppController.keyState != 0)) 
					{
						nameCursor++;
						if (nameCursor == 3) {
							saveHighScores();
							AppController.subState = 4;
							screenTick  = -1;
						}
					}

					// The edited name is written into the table every frame, so the high score
					// list shows it after this screen.
					AppController.names[highlightIndex] = new String(nameChars);
					screenTick++;
					break;
				}

				// Final screen after the last campaign stage
				case 9 :
					if (messageTimer >= 0) {
						// The backBuffer copy gives this frame its background, and the buffer is
						// then cleared to black. The text is drawn straight onto g2.
						Graphics buffer = backBuffer.getGraphics();
						drawBackground(buffer);
						AppController.drawSprite(buffer, 9, 147, 185, 0, 0, 24, 16);
						AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);

						buffer.setColor(0x000000);
						buffer.setClip(0, 0, 176, 204);
						buffer.fillRect(0, 0, 176, 204);

						g2.setColor(0xFFFFFF);
						g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

						g2.drawString("干的漂亮！！！", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("你已经完成了", 88, 30, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("第一个阶段的战斗。", 88, 50, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("但战斗仍在继续", 88, 70, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("世界的命运掌握", 88, 90, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("在你的手中！！！", 88, 110, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("现在你还不能放", 88, 130, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("弃战斗！！！", 88, 150, Graphics.HCENTER | Graphics.TOP);
					}

					if (AppController.keyState != 32 && AppController.keyState != 16) break;

					// endTimer 10000 is past the 60-tick animation, so the game over state goes
					// straight to ranking the score. The stage is set to 4.
					AppController.endTimer     = 10000;
					AppController.state = 7;
					AppController.stage = 4;				
					break;

				// Help
				case 10 :
					// Help runs pages 1..4. Key value 32 turns the page and 16 returns to the menu
					// with a short input delay.
					drawBackground(backBuffer.getGraphics());
					AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);

					g2.setColor(0xFFFFFF);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

					switch (helpPage) {
					case 1:
						g2.drawString("--游戏简介--", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("驾驶战斗机穿梭", 88, 30, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("在枪林弹雨中", 88, 50, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("靠道具提升攻击威", 88, 70, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("力，善用炸弹保护", 88, 90, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("自己，摧毁敌军的", 88, 110, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("基地。保护世界和", 88, 130, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("平是你的任务！", 88, 150, Graphics.HCENTER | Graphics.TOP);
						break;

					case 2:
						g2.drawString("--过关条件--", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("摧毁关卡最后的强", 88, 30, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("敌。", 88, 50, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("--操作方法--", 88, 80, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("飞机移动:", 88, 100, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("方向键或数字键", 88, 120, Graphics.HCENTER | Graphics.TOP);
						g2.drawString(" 2，4，6，8", 88, 140, Graphics.HCENTER | Graphics.TOP);
						break;

					case 3:
						g2.drawString("开火:", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("数字键 5。一直按", 88, 30, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("着 5键能量聚集开", 88, 50, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("始后松开再次点击", 88, 70, Graphics.HCENTER | Graphics.TOP);
						g2.drawString(" 5键可以发射出激", 88, 90, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("光", 88, 110, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("重磅炸弹:", 88, 130, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("左选择键或 0键", 88, 150, Graphics.HCENTER | Graphics.TOP);
						break;

					case 4:
						g2.drawString("菜单:", 88, 10, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("右选择键", 88, 30, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("--客服网站--", 88, 55, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("http://mbox.publisher.example", 88, 75, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("--客服电话--", 88, 95, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("010-55501234", 88, 115, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("--客服email--", 88, 135, Graphics.HCENTER | Graphics.TOP);
						g2.drawString("service@publisher.example", 88, 155, Graphics.HCENTER | Graphics.TOP);
						break;

					default:
						break;
					}				

					// Back and next labels
					if (helpPage < 4) {
						AppController.drawSprite(g2, 10, 0, 172 + 15, 0, 0, 20, 14);	
						AppController.drawSprite(g2, 67, 148, 172 + 15, 0, 0, 28, 14);

					} else
					{
						AppController.drawSprite(g2, 10, 0, 172 + 15, 0, 0, 20, 14);
					}

					if (AppController.keyState == 16) {
						AppController.subState = 0;
						screenDelay = 3;
					}

					if (AppController.keyState == 32 && helpPage < 4) helpPage++;
					break;

				default :
					break;
				}
				break;

			// STATE: Pause menu
			case 6 :
				// backBuffer still holds the last game frame drawn during the transition.
				AppController.drawImageRegion(g2, backBuffer, 0, 0, 0, 0, 176, 204);
				drawPauseMenu(g2);
				break;

			// STATE: Game over
			case 7 :
			{
				// On the first frame all image slots 0..67 are released and only image 64 is
				// reloaded for the label.
				if (AppController.endTimer == 0) {
					for (int i = 0; i <= 67; i++) AppController.clearSlot(i);
					AppController.loadImage(64);
				}
				System.gc();
				resultShown = true;

				// endTimer rises 2 per frame. A white square grows 4 px per side per frame until
				// half exceeds 80 at endTimer 42, and after that it is no longer drawn. A key ends
				// the sequence once endTimer passes 30, and it ends anyway after 60.
				if (AppController.endTimer <= 60 && (AppController.keyState == 0 || AppController.endTimer <= 30)) {
					// Growing white square with the game over label
					int half = AppController.endTimer * 2;
					int center = 80;
					if (half <= center) {
						g2.setColor(255, 255, 255);
						g2.setClip(AppController.originX + center - half, center - half + AppController.originY, half * 2, half * 2);
						g2.fillRect(AppController.originX + center - half, center - half + AppController.originY, half * 2, half * 2);
						AppController.drawSprite(g2, 64, 57, AppController.originY + 80 - 6, 118, 0, 61, 13);
					}
				} else {
					stageCleared = true;
					int finalScore = AppController.score;
					AppController.state = 5;

					// Find the place in the high score table
					int place;
					// The place is the first slot holding a lower score, so ties rank below the
					// existing entry. For example the table 5000, 4000, 4000 with score 4000 gives
					// place 3.
					for (place = 0; place < 8 && finalScore <= AppController.highScores[place]; place++) {}

					if (place < 8) {
						AppController.subState = 8;
						highlightIndex = place;
						// Entries from place to 6 move down one slot and the last entry is
						// dropped. The loop runs from the bottom so nothing is overwritten before
						// it is copied.
						for (int i = 6; i >= place; i--) {
							AppController.names[i + 1] = AppController.names[i];
							AppController.rankStage[i + 1] = AppController.rankStage[i];
							AppController.modes[i + 1] = AppController.modes[i];
							AppController.highScores[i + 1] = AppController.highScores[i];
						}
						AppController.modes[place] = AppController.gameMode;
						AppController.highScores[place] = finalScore;
						AppController.rankStage[place] = AppController.stage;
						nameCursor = 0;
						// names[place] still holds the moved entry's name, so name entry starts
						// from it.
						nameChars[0] = AppController.names[place].charAt(0);
						nameChars[1] = AppController.names[place].charAt(1);
						nameChars[2] = AppController.names[place].charAt(2);
					} else {
						highlightIndex = -1;
						AppController.subState = 4;
					}
					// Starts the frame counter for the name entry or high score screen.
					screenTick = 0;
				}

				// Five digit score string
				String scoreString = "";
				int temp = AppController.score;
				for (int i = 0; i < 5; i++) {
					scoreString = temp % 10 + scoreString;
					temp   /= 10;
				}
				// The HUD frame and five-digit score are redrawn over the animation on every game
				// over frame.
				AppController.drawSprite(g2, 35, 0, 0, 0, 0, 176, 24);
				AppController.drawSprite(g2, 35, 0, 182, 0, 24, 176, 26);
				AppController.drawSprite(g2, 36, 0, 24, 0, 0, 8, 160);
				AppController.drawSprite(g2, 36, 168, 24, 8, 0, 8, 160);
				AppController.drawLabel(g2, scoreString, 28, 9, 0);
				AppController.endTimer += 2;
				break;
			}

			// STATE: Loading screen
			case 8 :
				// The bar appears only 3000 ms after stateStartTime, with the same 109 px geometry
				// as drawLoadingBar.
				if (System.currentTimeMillis() - stateStartTime > 3000) {
					AppController.drawSprite(g2, 37, 0, 0, 0, 0, 176, 204);
					AppController.drawSprite(g2, 42, 71, 164 - 2, 0, 0, 34, 13);
					int y = 177;
					int rightEdge = 109 * AppController.progress / 100;
					g2.setClip(0, 0, 176, 204);
					for (int x = 0; x < rightEdge; x += 4) {
						g2.setColor(255 - 190 * x / rightEdge, 0, 0);
						g2.fillRect(x + 33, y, 4, 5);
					}
				}
				debugValue = 200;
				break;

			// STATE: Publisher screen
			case 10 :
				// Shown for 2000 ms from the time set when the splash ended, then the main menu
				// opens.
				if (System.currentTimeMillis() - stateStartTime < 2000) {
					g2.setColor(0xFFFFFF);
					g2.setClip(0, 0, 176, 204);
					g2.fillRect(0, 0, 176, 204);
					AppController.drawSprite(g2, 66, 5, 5, 0, 0, 50, 56);
					g2.setClip(0, 0, 176, 204);
					g2.setColor(255, 128, 0);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					g2.drawString("晨光移动代理发行", 88, 92, Graphics.HCENTER | Graphics.TOP);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g2.drawString("Stellar Games(星河游戏)", 88, 142, Graphics.HCENTER | Graphics.TOP);
					g2.drawString("出版发行", 88, 162, Graphics.HCENTER | Graphics.TOP);
					break;
				}
				AppController.subState = 0;
				AppController.state = 5;
				break;

			default :
				break;
		}

		// The frame is finished: the re-entry guard is released and the drawn frame is handed to
		// flushFrame.
		AppController.rendering = false;
		AppController.flushFrame(); 
	}

	// Loads high scores and options, writing defaults when no record exists
	public static void loadHighScores()
	{
		RecordStore rms = null;
		try {
			// The second argument creates the store when it does not exist, so an empty store
			// means defaults are needed.
			rms = RecordStore.openRecordStore("SibScores_", true);

			if (rms.getNumRecords() > 0) {
				int id = 1;
				debugValue = 0;
				// Only record id 1 is read. It holds the whole table.
				byte[] data = rms.getRecord(id);
				int p = 0;
			    for (int i = 0; i < 8; i++) {
			    	// Each score is four little-endian bytes. Adding 256 and masking turns a
			    	// signed byte into 0..255, so the bytes 0x88, 0x13, 0, 0 give 5000.
			    	AppController.highScores[i] = ((data[p+0]+256)&0xFF)|
								((data[p+1]+256)&0xFF)<<8|
								((data[p+2]+256)&0xFF)<<16|
								((data[p+3]+256)&0xFF)<<24;
					p += 4;
					// Each name is three bytes turned into a String with the platform default
					// encoding.
					AppController.names[i]  = new String(data, p, 3);
					p += 3;
					AppController.rankStage[i]  = (data[p]+256)&0xFF;
					p++;
					AppController.modes[i]  = (data[p]+256)&0xFF;
					p++;
				}

				// After the eight 9-byte entries, byte 72 holds difficulty and byte 73 holds
				// sound, where 1 means on.
				AppController.difficultyHard = (data[p] == 1);
				AppController.audioEnabled  = (data[p+1] == 1);
				p++;

			} else 
			{
				// Load default values
				for (int i = 0; i < 8; i++) {
					// With no record, defaults are used and written as the first record in the
					// same layout.
					AppController.highScores[i] = AppController.defaultScores[i];
					AppController.rankStage[i]  = AppController.defaultRankStage[i];
					AppController.names[i]  = AppController.defaultNames[i];
					AppController.modes[i]  = AppController.defaultModes[i];
				}
				AppController.difficultyHard = false;
				AppController.audioEnabled  = false;

		 		byte[] data = new byte[74];

				// Save
				int p = 0;
   			    for (int i = 0; i < 8; i++) {
					int s = AppController.highScores[i]; 
					data[p+0] = (byte)(s        & 0xFF);
					data[p+1] = (byte)((s >> 8  & 0xFF));
					data[p+2] = (byte)((s >> 16 & 0xFF));
					data[p+3] = (byte)((s >> 24 & 0xFF));
					p += 4;
					// Casting to byte keeps only the low 8 bits of each character. Every name
					// needs at least three characters here.
					data[p+0] = (byte)AppController.names[i].charAt(0);
					data[p+1] = (byte)AppController.names[i].charAt(1);
					data[p+2] = (byte)AppController.names[i].charAt(2);
					p += 3;
					data[p] = (byte)AppController.rankStage[i]; 
					p++;
					data[p] = (byte)AppController.modes[i]; 
					p++;
				}

				if (AppController.difficultyHard) data[p] = 1; else data[p] = 0;
				p++;
				
				if (AppController.audioEnabled)  data[p] = 1; else data[p] = 0;
				p++;

				// Write out the first time
				rms.addRecord(data, 0, data.length);
			}

			rms.closeRecordStore();

		// On an unreadable record delete the store and use the defaults
		} catch (Exception e) {
			// Any read failure closes and deletes the store and falls back to the default table.
			// The next save creates a new record.
			if (rms != null) {
				try {
					rms.closeRecordStore();
					RecordStore.deleteRecordStore("SibScores_");
				} catch (Exception ee) { }	
			}

			for (int i = 0; i < 8; i++) {
				AppController.highScores[i] = AppController.defaultScores[i];
				AppController.rankStage[i]  = AppController.defaultRankStage[i];		
				AppController.names[i]  = AppController.defaultNames[i];
				AppController.modes[i]  = AppController.defaultModes[i];
			}
		}
	}

	// Saves high scores and options
	public static void saveHighScores()
	{
		RecordStore rms = null;
		try {
			rms = RecordStore.openRecordStore("SibScores_", true);

	 		// 8 entries of 4 + 3 + 1 + 1 bytes make 72, plus one difficulty byte and one sound
	 		// byte, for 74.
	 		byte[] data = new byte[74];

			// Save
			int p = 0;
   			for (int i = 0; i < 8; i++) {
				int s = AppController.highScores[i]; 
				data[p+0] = (byte)(s        & 0xFF);
				data[p+1] = (byte)((s >> 8  & 0xFF));
				data[p+2] = (byte)((s >> 16 & 0xFF));
				data[p+3] = (byte)((s >> 24 & 0xFF));
				p += 4;
				data[p+0] = (byte)AppController.names[i].charAt(0);
				data[p+1] = (byte)AppController.names[i].charAt(1);
				data[p+2] = (byte)AppController.names[i].charAt(2);
				p += 3;
				data[p] = (byte)AppController.rankStage[i]; 
				p++;
				data[p] = (byte)AppController.modes[i];
				p++;
			}

			if (AppController.difficultyHard) data[p] = 1; else data[p] = 0;
			p++;

			if (AppController.audioEnabled)  data[p] = 1; else data[p] = 0;
			p++;

			// Record 1 is overwritten when it exists, otherwise the first record is added.
			if (rms.getNumRecords() > 0) {
				rms.setRecord(1, data, 0, data.length);	
			} else
			rms.addRecord(data, 0, data.length);

			rms.closeRecordStore();

		} catch (Exception e) {
			// Failures are swallowed after trying to close the store, so a save that fails leaves
			// only the values held in memory.
			if (rms != null) {
				try { rms.closeRecordStore(); } catch (Exception ee) { }
			}
		}
	}
}
