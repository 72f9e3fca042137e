import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// ---------------
// Frame loop, input, images, sound, stage data and the game logic
// ---------------

public class AppController extends GameCanvas implements Runnable {

	// Milliseconds per frame
	static final int FRAME_TIME = 100;

	// STATE VARIABLES

	// 0 splash, 1 playing, 2 exit, 3 error, 5 menus, 6 pause menu, 7 game over, 8 loading, 10 publisher
	public static int state = 8;
	public static int subState = 0;
	// 2 and 1 lead from play into the pause menu
	public static int transition = 0;
	public static boolean rendering = false;
	// Time the next frame is due; 0 starts pacing afresh
	public static long gameTimer = 0;
	public static int progress = 0;
	public static boolean startTimeSet = false;
	public static String debugText = null;
	public static String debugText2 = null;
	public static boolean showDebug = false;

	// The frame loop runs while this is its thread
	Thread loop = null;

	// INPUT

	// Keys held now, keys pressed since the last frame, and both for this frame
	static int keysHeld = 0;
	static int keysPressed = 0;
	public static int keyState = 0;

	// MENUS

	public static int selectedItem = 0;
	public static int cursorDelay = 0;
	public static int arrowFrame = 0;
	public static final int menuCount = 6;
	// New game, Options, High scores, Help, About, Exit
	public static final int[] menuNext = {1, 2, 4, 10, 3, -1};

	// OPTIONS

	public static boolean audioEnabled = false;
	public static boolean difficultyHard = false;
	// Difficulty of the running game
	public static boolean difficultyFlag = false;

	// HIGH SCORE TABLE

	public static int[] highScores = new int[8];
	public static String[] names = new String[8];
	public static int[] rankStage = new int[8];
	public static int[] modes = new int[8];
	public static final int[] defaultScores = {20000, 15000, 10000, 8000, 6000, 4000, 2000, 1000};
	public static final String[] defaultNames = {"SIB", "ACE", "OWL", "FOX", "JET", "ICE", "SKY", "RED"};
	public static final int[] defaultRankStage = {4, 3, 3, 2, 2, 1, 1, 0};
	public static final int[] defaultModes = {1, 1, 1, 1, 1, 1, 1, 1};
	public static int gameMode = 1;

	// Number shown and letter (0 none, 1 A, 2 B) of each stage
	public static final int[][] stageInfo = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {3, 0}};

	// SOUND

	// Tune to play when sound is switched on, and how often; none before the main menu
	public static int pendingTune = -1;
	static int pendingLoops = 1;
	static Player music = null;
	static int musicTune = -1;

	// IMAGES

	public static final int originX = 8;
	public static final int originY = 24;
	public static Image[] images = new Image[68];
	public static Image scrollBuffer = Image.createImage(160, 160);
	public static Image overlay = Image.createImage(160, 40);
	static final int[] TEXT_COLOURS = {0xFFFF00, 0xFFFFFF};

	// PLAY VARIABLES

	public static int stage = 0;
	public static int score = 0, lastScoreShown = -1;
	public static int lives = 0, bombs = 0, level = 0, medals = 0;
	public static int hits = 0, shots = 0;
	public static int sessionTick = 0;
	public static boolean hudDirty = true;
	public static boolean needsReload = false, needsRestart = false, restartDone = false, needsPaint = false;
	public static boolean tuneDue = false;
	public static boolean showStats = false;
	public static boolean showHint = false;
	public static int hintIndex = 0, hintScroll = 0, hintSpeed = 0, hintTimer = 0;
	public static int flashTimer = 0, laserTimer = 0, laserSpan = 0;
	public static int shake = 0;
	public static final int[] waveTable = {0, 1, 2, 3, 4, 3, 2, 1, 0, -1, -2, -3, -4, -3, -2, -1};
	public static int bossTimer = 0;
	public static int endTimer = 0;

	// Frames of the stage, of safety after a hit, until the next shot and until the stage ends
	static int stageTick = 0, invincible = 0, fireDelay = 0, clearDelay = 0;
	static boolean fireHeld = false;
	static Random random = new Random();

	// Sprites by layer, drawn layer 0 first
	static final int BOSS = 1, ENEMY = 2, ITEM = 3, SHOT = 4, PLAYER = 5, BULLET = 6, BLAST = 7;
	public static Sprite[][] sprites = new Sprite[10][32];
	public static int[] spriteCount = new int[10];
	public static Sprite player = null;

	// MAP of the stage, as SibGame.drawScrollBackground reads it

	public static int tileCount = 0;
	public static int[] tileRow, tileType, tileOffset, colsPerType, rowsPerType, tileImage;
	public static int[][][] tileSets;
	public static int sheetCols = 4;
	public static final int cellW = 16, cellH = 16;
	public static int curCols, curRows;
	public static int[][] curTiles;
	public static int scrollImageId = 47;
	// Pixels per frame, and eighths of a pixel scrolled into the current screen (0..1280)
	public static int scrollSpeed = 0, scrollAccum = 0;
	// Map row below the one coming in at the top
	public static int scrollRow = -1;
	public static boolean scrollEnabled = false;
	// Set on the frame that paints the opening screen
	public static boolean scrolling = false;

	// STAGE DATA

	// Scroll speed, map screens, tile sheet, boss image, boss width, boss height, boss hit points
	static final int[][] STAGES = {
		{1, 4, 47, 52, 64, 40, 60},
		{1, 5, 48, 53, 80, 40, 40},
		{2, 8, 49, 54, 64, 40, 100},
		{1, 5, 50, 55, 72, 40, 120},
		{2, 8, 51, 56, 80, 48, 150},
	};

	// Enemy kinds of each stage's waves, in turn
	static final int[][] WAVES = {
		{0, 0, 1, 0, 2},
		{0, 1, 1, 2, 0},
		{1, 0, 2, 1, 2},
		{0, 2, 1, 2, 1},
		{2, 1, 2, 0, 2},
	};

	// Enemy kinds: image, width, height, hit points, score, speed, number in a wave
	static final int[][] ENEMIES = {
		{18, 16, 16, 1, 100, 3, 4},
		{19, 16, 16, 2, 150, 2, 3},
		{20, 24, 24, 8, 500, 1, 1},
	};

	// Stage 1's bomber carries its three guns at these offsets from its centre
	static final int[] GUN_X = {-28, 0, 28};

	// Sprite art that every stage loads besides its tile sheet and boss
	static final int[] STAGE_ART = {2, 4, 5, 11, 14, 15, 18, 19, 20, 57};

	public AppController()
	{
		super(false);
		setFullScreenMode(true);

		state = 8;
		SibGame.stateStartTime = System.currentTimeMillis();
		progress = 0;
		SibGame.loadHighScores();
		progress = 100;
		state = 0;
	}

	public void start()
	{
		Display.getDisplay(Sib.instance).setCurrent(this);
		loop = new Thread(this);
		loop.start();
	}

	public void pause()
	{
		loop = null;
		// A running game comes back on the pause menu
		if (state == 1) transition = 2;
	}

	public void destroy()
	{
		loop = null;
		SibGame.saveHighScores();
	}

	public void run()
	{
		Thread self = Thread.currentThread();
		while (loop == self) {
			if (gameTimer == 0) gameTimer = System.currentTimeMillis();

			frame(getGraphics());

			if (state == 2) {
				Sib.instance.destroyApp(true);
				return;
			}

			// A late frame starts pacing afresh instead of catching up
			gameTimer += FRAME_TIME;
			long wait = gameTimer - System.currentTimeMillis();
			if (wait <= 0) gameTimer = 0;
			try { Thread.sleep(wait > 0 ? wait : 1); } catch (InterruptedException e) { }
		}
	}

	// One frame of the loop; sound off stops the tune, but for the options' preview of Sound On
	static void frame(Graphics g)
	{
		SibGame.renderFrame(g);
		if (!audioEnabled && !(state == 5 && subState == 2 && SibGame.audioEnabled)) stopMusic();
	}

	// Shows the frame drawn into the canvas buffer
	public static void flushFrame()
	{
		Sib.controller.flushGraphics();
	}

	// INPUT

	protected void keyPressed(int keyCode)
	{
		int bit = keyBit(keyCode);
		keysHeld    |= bit;
		keysPressed |= bit;
	}

	protected void keyReleased(int keyCode)
	{
		keysHeld &= ~keyBit(keyCode);
	}

	static int keyBit(int keyCode)
	{
		// Digit d is 0x80 << d, so 5 is 0x1000
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return 0x80 << (keyCode - KEY_NUM0);
		switch (keyCode) {
		case -1 : return 1;        // UP
		case -2 : return 2;        // DOWN
		case -3 : return 4;        // LEFT
		case -4 : return 8;        // RIGHT
		case -5 : return 0x100000; // FIRE
		case -6 : return 0x10;     // left soft key
		case -7 : return 0x20;     // right soft key
		default : return 0;
		}
	}

	// Keys held now plus any pressed since the last frame, so a tap is seen once
	public static void readKeys()
	{
		keyState    = keysHeld | keysPressed;
		keysPressed = 0;
	}

	// IMAGES AND TEXT

	public static void loadImage(int id)
	{
		if (images[id] != null) return;
		try {
			images[id] = Image.createImage("/" + id + ".png");
		} catch (Exception e) {
			debugText2 = "image " + id;
		}
	}

	public static void clearSlot(int id)
	{
		images[id] = null;
	}

	// Loads slots first .. first + more
	public static void preload(int first, int more)
	{
		for (int i = first; i <= first + more; i++) loadImage(i);
	}

	// Draws the w x h part at (sx, sy) of image slot id at (x, y)
	public static void drawSprite(Graphics g, int id, int x, int y, int sx, int sy, int w, int h)
	{
		loadImage(id);
		drawImageRegion(g, images[id], x, y, sx, sy, w, h);
	}

	public static void drawImageRegion(Graphics g, Image image, int dx, int dy, int sx, int sy, int w, int h)
	{
		g.setClip(dx, dy, w, h);
		g.drawImage(image, dx - sx, dy - sy, 0);
	}

	// Draws a string with its top left at (x, y) in the platform font; style picks the colour
	public static void drawText(Graphics g, String s, int x, int y, int style)
	{
		g.setClip(0, 0, 176, 204);
		g.setColor(TEXT_COLOURS[style]);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public static void drawLabel(Graphics g, String s, int x, int y, int style)
	{
		drawText(g, s, x, y, style);
	}

	public static void drawNumber(Graphics g, String s, int x, int y, int style)
	{
		drawText(g, s, x, y, style);
	}

	public static int clamp(int v, int lo, int hi)
	{
		return v < lo ? lo : v > hi ? hi : v;
	}

	// STAGES

	// Loads the stage in `stage`: map, art in `steps` parts with progress after each, and a fresh field
	public static void loadStage(int steps)
	{
		int[] data = STAGES[stage];

		// The map is one tile set of data[1] screens, flown through in order
		tileCount = data[1];
		int rows = tileCount * 160 / cellH;
		int[][] tiles = new int[rows][160 / cellW];
		for (int r = 0; r < rows; r++)
		for (int c = 0; c < 160 / cellW; c++) tiles[r][c] = (r + c) % 4;
		tileRow = new int[tileCount];
		for (int i = 0; i < tileCount; i++) tileRow[i] = i;
		tileType    = new int[tileCount];
		tileOffset  = new int[] {0};
		tileSets    = new int[][][] {tiles};
		colsPerType = new int[] {160 / cellW};
		rowsPerType = new int[] {rows};
		tileImage   = new int[] {data[2]};
		scrollImageId = data[2];
		scrollSpeed   = data[0];
		scrollAccum   = 0;
		scrollRow     = -1;
		scrollEnabled = true;

		int[] art = new int[STAGE_ART.length + 2];
		System.arraycopy(STAGE_ART, 0, art, 0, STAGE_ART.length);
		art[STAGE_ART.length]     = data[2];
		art[STAGE_ART.length + 1] = data[3];
		for (int part = 1; part <= steps; part++) {
			for (int i = (part - 1) * art.length / steps; i < part * art.length / steps; i++) loadImage(art[i]);
			progress = 100 * part / steps;
		}

		for (int layer = 0; layer < 10; layer++) {
			sprites[layer] = new Sprite[32];
			spriteCount[layer] = 0;
		}
		player = add(PLAYER, new Sprite(1, 0, 2, 16, 16));
		player.x = 80;
		player.y = 140;

		// Hits and shots count for the stage's summary
		hits = shots = 0;
		stageTick = invincible = fireDelay = clearDelay = 0;
		flashTimer = laserTimer = shake = bossTimer = 0;
		fireHeld = false;
		showStats = true;
		// Hints only where the stage has lines
		showHint = SibGame.HINT_TEXTS[stage].length > 0;
		hintIndex = hintScroll = hintTimer = 0;
		hintSpeed = 160;
		difficultyFlag = difficultyHard;
		tuneDue = true;
		hudDirty = true;
		restartDone = true;
	}

	// Paints the stage's opening screen, map row 0, into the scroll buffer
	static void paintOpening()
	{
		Graphics g = scrollBuffer.getGraphics();
		int ct = tileType[tileRow[0]];
		loadImage(tileImage[ct]);
		int screenRows = 160 / cellH;
		int first = (rowsPerType[ct] / screenRows - 1 - tileRow[0] + tileOffset[ct]) * screenRows;
		for (int r = 0; r < screenRows; r++)
		for (int c = 0; c < colsPerType[ct]; c++) {
			int idx = tileSets[ct][first + r][c];
			drawImageRegion(g, images[tileImage[ct]], c * cellW, r * cellH, idx % sheetCols * cellW, idx / sheetCols * cellH, cellW, cellH);
		}
	}

	static Sprite add(int layer, Sprite s)
	{
		for (int i = 0; i < sprites[layer].length; i++) {
			if (sprites[layer][i] == null) {
				sprites[layer][i] = s;
				spriteCount[layer]++;
				break;
			}
		}
		return s;
	}

	static void remove(int layer, int i)
	{
		sprites[layer][i] = null;
		spriteCount[layer]--;
	}

	// PLAY

	// One logic step of the running game
	public static void updateGame()
	{
		// The first game after start loads here, with no loading screen to wait for it
		if (needsReload) {
			loadStage(6);
			needsReload = false;
			restartDone = false;
		}
		if (needsPaint) {
			paintOpening();
			needsPaint = false;
			scrolling = true;
			return;
		}
		scrolling = false;

		sessionTick++;
		stageTick++;
		if (stageTick > 48) showStats = false;
		if (showHint && hintIndex >= SibGame.HINT_TEXTS[stage].length && ++hintTimer > 60) showHint = false;
		if (shake > 0) shake--;
		if (invincible > 0) invincible--;

		// Pause menu
		if ((keyState & 0x20) != 0 && transition == 0) {
			transition = 2;
			selectedItem = 0;
		}

		// Scroll up the map; at its end the boss comes
		if (scrollEnabled) {
			if (scrollRow * 160 + scrollAccum / 8 >= (tileCount - 1) * 160) {
				scrollEnabled = false;
				spawnBoss();
			} else {
				// The buffer holds one screen: once it has scrolled in, the next map row comes
				if (scrollAccum % 1280 == 0) {
					scrollAccum = 0;
					scrollRow++;
				}
				scrollAccum += scrollSpeed * 8;
				if (stageTick % 50 == 0) spawnWave(WAVES[stage][stageTick / 50 % WAVES[stage].length]);
			}
		}

		movePlayer();
		moveSprites();
		collide();

		// A boss shot down ends the stage a little later
		if (clearDelay > 0 && --clearDelay == 0) {
			stage++;
			state = 5;
			subState = 6;
		}
	}

	static void movePlayer()
	{
		if ((keyState & 0x201) != 0)  player.y -= 4;
		if ((keyState & 0x8002) != 0) player.y += 4;
		if ((keyState & 0x804) != 0)  player.x -= 4;
		if ((keyState & 0x2008) != 0) player.x += 4;
		player.x = clamp(player.x, 8, 152);
		player.y = clamp(player.y, 8, 152);
		player.imageId = invincible % 4 < 2 ? 2 : -1;

		// Fire with 5 or FIRE; holding it gathers energy, and the next press after a release
		// fires the laser
		boolean fire = (keyState & 0x101000) != 0;
		if (fireDelay > 0) fireDelay--;
		if (fire && !fireHeld && flashTimer >= 6) {
			laserSpan  = clamp(flashTimer - 1, 2, 18);
			laserTimer = flashTimer * 4;
			flashTimer = 0;
		} else
		if (fire) {
			if (flashTimer < 19) flashTimer++;
			if (fireDelay == 0) shoot();
		} else
		if (flashTimer < 6) flashTimer = 0;
		fireHeld = fire;

		// Bomb with the left soft key or 0
		if ((keyState & 0x90) != 0 && bombs > 0 && shake == 0) {
			bombs--;
			shake = 15;
			hudDirty = true;
			clearBullets();
			// Every enemy that shows on the field takes heavy damage
			for (int layer = BOSS; layer <= ENEMY; layer++)
			for (int i = 0; i < sprites[layer].length; i++) if (sprites[layer][i] != null && sprites[layer][i].y + sprites[layer][i].height / 2 > 0) hurt(layer, i, 10);
		}
	}

	// Shots side by side, one more at level 5 and at 10
	static void shoot()
	{
		int n = 1 + clamp(level, 0, 10) / 5;
		for (int i = 0; i < n; i++) {
			Sprite s = add(SHOT, new Sprite(2, 0, 4, 4, 8));
			s.x  = player.x + (2 * i - n + 1) * 6;
			s.y  = player.y - 10;
			s.dy = -8;
			shots++;
		}
		fireDelay = 4;
	}

	static void spawnWave(int kind)
	{
		int[] e = ENEMIES[kind];
		int x = 20 + random.nextInt(120);
		for (int i = 0; i < e[6]; i++) {
			Sprite s = add(ENEMY, new Sprite(50000 + kind, 0, e[0], e[1], e[2]));
			s.x = kind == 1 ? clamp(x - 30 + i * 30, 10, 150) : x;
			s.y = -10 - i * 20;
			s.dy = e[5];
			s.hp = e[3];
			s.score = e[4];
		}
	}

	static void spawnBoss()
	{
		int[] data = STAGES[stage];
		Sprite b = add(BOSS, new Sprite(50100 + stage * 100, 1, data[3], data[4], data[5]));
		b.x = 80;
		b.y = -data[5] / 2;
		b.dy = 1;
		b.hp = data[6];
		b.score = data[6] * 50;
		bossTimer = 0;
		// Stage 1's bomber carries three machine guns
		if (stage == 1) {
			for (int i = 0; i < GUN_X.length; i++) {
				Sprite g = add(BOSS, new Sprite(50200, 2, 57, 12, 12));
				g.index = i;
				g.hp = 15;
				g.score = 300;
			}
		}
	}

	// Moves every sprite but the player, lets enemies fire and drops what left the field
	static void moveSprites()
	{
		Sprite boss = null;
		for (int i = 0; i < sprites[BOSS].length; i++) if (sprites[BOSS][i] != null && sprites[BOSS][i].subType == 1) boss = sprites[BOSS][i];
		if (boss != null) bossTimer++;

		int interval = difficultyFlag ? 30 : 45;
		for (int layer = 0; layer < 10; layer++) {
			if (layer == PLAYER) continue;
			for (int i = 0; i < sprites[layer].length; i++) {
				Sprite s = sprites[layer][i];
				if (s == null) continue;
				s.age++;
				if (layer == BOSS && s.subType == 1) {
					// The boss flies in, then sways from side to side
					if (s.y >= 36 && s.dy != 0) {
						s.dy = 0;
						s.dx = 1;
					}
					if (s.x < s.width / 2 || s.x > 160 - s.width / 2) s.dx = -s.dx;
					if (s.dy == 0 && s.age % (interval / 2) == 0) fire(s);
				} else
				if (layer == BOSS) {
					// A gun rides on the bomber: it warns for 32 frames, then beams for 32
					if (boss == null) continue;
					s.x = boss.x + GUN_X[s.index];
					s.y = boss.y + 16;
					int phase = (bossTimer + s.index * 16) % 64;
					s.lean = phase < 32 ? phase / 4 : -16;
				} else
				if (layer == ENEMY) {
					if (s.typeId == 50001) s.dx = s.age / 10 % 2 == 0 ? 1 : -1;
					if (s.age % interval == 20) fire(s);
				}
				s.x += s.dx;
				s.y += s.dy;
				if (layer == BLAST && s.age > 8 || s.y > 180 || s.y < -120 || s.x < -20 || s.x > 180) remove(layer, i);
			}
		}
	}

	// An enemy bullet aimed at the player
	static void fire(Sprite from)
	{
		int speed = difficultyFlag ? 4 : 3;
		int ddx = player.x - from.x;
		int ddy = player.y - from.y;
		int dist = Math.max(1, Math.max(Math.abs(ddx), Math.abs(ddy)));
		Sprite b = add(BULLET, new Sprite(3, 0, 5, 6, 6));
		b.x  = from.x;
		b.y  = from.y + from.height / 2;
		b.dx = ddx * speed / dist;
		b.dy = ddy * speed / dist;
	}

	static void collide()
	{
		// Shots and the laser against enemies, the boss and its guns
		for (int layer = BOSS; layer <= ENEMY; layer++)
		for (int i = 0; i < sprites[layer].length; i++) {
			Sprite e = sprites[layer][i];
			if (e == null) continue;
			for (int k = 0; k < sprites[SHOT].length; k++) {
				Sprite s = sprites[SHOT][k];
				if (s != null && s.collides(e)) {
					remove(SHOT, k);
					hurt(layer, i, 1);
					break;
				}
			}
			if (sprites[layer][i] != null && laserTimer > 0 && e.y < player.y && Math.abs(e.x - player.x) * 2 < laserSpan + e.width) hurt(layer, i, 1);
		}

		// Items
		for (int i = 0; i < sprites[ITEM].length; i++) {
			Sprite s = sprites[ITEM][i];
			if (s != null && s.collides(player)) {
				if (s.subType == 0) level++; else medals++;
				remove(ITEM, i);
			}
		}

		if (invincible > 0 || state != 1) return;

		// Enemies, their bullets and a gun's beam against the player
		for (int layer = BOSS; layer <= BULLET; layer++) {
			if (layer == ITEM || layer == SHOT || layer == PLAYER) continue;
			for (int i = 0; i < sprites[layer].length; i++) {
				Sprite s = sprites[layer][i];
				if (s != null && (s.collides(player) || inBeam(s, player))) {
					playerHit();
					return;
				}
			}
		}
	}

	// True when the sprite stands in the gun's firing beam
	static boolean inBeam(Sprite gun, Sprite s)
	{
		return gun.typeId == 50200 && gun.subType == 2 && gun.lean < 0 && s.y > gun.y && Math.abs(s.x - gun.x) < -gun.lean * 3 / 4;
	}

	static void hurt(int layer, int i, int damage)
	{
		Sprite e = sprites[layer][i];
		// The bomber can be hurt only once its guns are down
		if (e.subType == 1) {
			for (int k = 0; k < sprites[BOSS].length; k++) if (sprites[BOSS][k] != null && sprites[BOSS][k].subType == 2) return;
		}
		e.hp -= damage;
		if (e.hp > 0) return;

		remove(layer, i);
		score += e.score;
		hits++;
		explode(e);
		// The zig-zag kind leaves a medal, the large kind a power item
		if (layer == ENEMY && e.typeId != 50000) {
			boolean medal = e.typeId == 50001;
			Sprite item = add(ITEM, new Sprite(4, medal ? 1 : 0, medal ? 15 : 14, 12, 12));
			item.x  = e.x;
			item.y  = e.y;
			item.dy = 1;
		}
		if (e.subType == 1) clearDelay = 30;
	}

	// An explosion the size of what blew up, where it stood
	static void explode(Sprite at)
	{
		Sprite blast = add(BLAST, new Sprite(5, 0, 11, at.width, at.height));
		blast.x = at.x;
		blast.y = at.y;
	}

	static void clearBullets()
	{
		for (int i = 0; i < sprites[BULLET].length; i++) if (sprites[BULLET][i] != null) remove(BULLET, i);
	}

	static void playerHit()
	{
		explode(player);
		flashTimer = 0;
		// With no life left the game is over
		if (lives == 0) {
			state = 7;
			endTimer = 0;
			return;
		}
		lives--;
		hudDirty = true;
		invincible = 40;
		clearBullets();
	}

	// SOUND

	// Records the tune of the screen, and plays it while sound is on
	public static void playTune(int tune, int loops)
	{
		pendingTune = tune;
		pendingLoops  = loops;
		if (audioEnabled) startMusic();
	}

	// Plays the pending tune unless it is playing already
	public static void startMusic()
	{
		if (musicTune == pendingTune) return;
		stopMusic();
		musicTune = pendingTune;
		try {
			music = Manager.createPlayer(AppController.class.getResourceAsStream("/" + pendingTune + ".mid"), "audio/midi");
			music.setLoopCount(pendingLoops);
			music.start();
		} catch (Exception e) {
			// A platform that can't play is ignored
			System.out.println("sound: " + e.getMessage());
		}
	}

	static void stopMusic()
	{
		if (music != null) music.close();
		music = null;
		musicTune = -1;
	}
}
