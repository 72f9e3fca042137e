import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Runs the MIDlet on MicroEmulator's device in the test JVM (one JVM per test class), with its
// frame loop stopped so that each test drives the frames itself, as the loop would.
public class Emulator
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	// The screen the frames are drawn on
	static Image screen;

	static synchronized void boot() throws Exception
	{
		if (screen != null) return;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Sib"});
		while (Sib.controller == null || Sib.controller.loop == null) Thread.sleep(5);
		Thread loop = Sib.controller.loop;
		Sib.controller.loop = null;
		loop.join();
		screen = Image.createImage(176, 204);
	}

	static void frame()
	{
		AppController.frame(screen.getGraphics());
	}

	static void frames(int n)
	{
		for (int i = 0; i < n; i++) frame();
	}

	// A key pressed and released between two frames, then the frame that sees it
	static void tap(int keyCode)
	{
		Sib.controller.keyPressed(keyCode);
		Sib.controller.keyReleased(keyCode);
		frame();
	}

	static void digit(int d)
	{
		tap(javax.microedition.lcdui.Canvas.KEY_NUM0 + d);
	}

	// Held over n frames
	static void hold(int keyCode, int n)
	{
		Sib.controller.keyPressed(keyCode);
		frames(n);
		Sib.controller.keyReleased(keyCode);
	}

	static void mainMenu()
	{
		AppController.state = 5;
		AppController.subState = 0;
		AppController.selectedItem = 0;
		SibGame.screenDelay = 0;
		frame();
	}

	// New game from the main menu, up to the first frame of play
	static void newGame()
	{
		mainMenu();
		tap(FIRE);
		while (AppController.state != 1) frame();
		frame();
		frame();
	}

	static Sprite enemy(int kind, int x, int y)
	{
		Sprite e = AppController.add(AppController.ENEMY, new Sprite(50000 + kind, 0, 18, 16, 16));
		e.x = x;
		e.y = y;
		e.hp = AppController.ENEMIES[kind][3];
		e.score = AppController.ENEMIES[kind][4];
		return e;
	}
}
