/*
 * Steps through the main menu with key taps on the emulator and checks the cursor, the screen each
 * entry opens, and how Help and About turn their pages. Before every test @Before brings back the
 * main menu with entry 0 selected, because the menu state is static and outlives a test.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	@Before
	public void boot() throws Exception
	{
		Emulator.boot();
		Emulator.mainMenu();
	}

	@Test
	public void leftAndRightCycleTheSixEntries()
	{
		// The six entries wrap: RIGHT from entry 5 goes back to 0, and LEFT from 0 goes to 5.
		for (int i = 1; i <= 6; i++) {
			Emulator.tap(Emulator.RIGHT);
			assertEquals(i % 6, AppController.selectedItem);
		}
		Emulator.tap(Emulator.LEFT);
		assertEquals(5, AppController.selectedItem);
		// keyBit gives digit 6 bit 0x2000 and digit 4 bit 0x800, the bits movePlayer pairs with
		// RIGHT and LEFT, and here they move the cursor the same way.
		Emulator.digit(6);
		assertEquals(0, AppController.selectedItem);
		Emulator.digit(4);
		assertEquals(5, AppController.selectedItem);
	}

	@Test
	public void entriesOpenTheirScreens()
	{
		// Right soft, 5 and FIRE all select
		int[] keys = {Emulator.SOFT_RIGHT, javax.microedition.lcdui.Canvas.KEY_NUM5, Emulator.FIRE, Emulator.FIRE};
		// Tapping RIGHT i + 1 times selects entries 1 to 4, so the expected screens are menuNext 1
		// to 4: 2, 4, 10 and 3.
		int[] screens = {2, 4, 10, 3};
		for (int i = 0; i < 4; i++) {
			Emulator.mainMenu();
			for (int k = 0; k <= i; k++) Emulator.tap(Emulator.RIGHT);
			Emulator.tap(keys[i]);
			assertEquals(screens[i], AppController.subState);
		}
	}

	@Test
	public void newGameOpensTheLoadingScreen()
	{
		Emulator.tap(Emulator.FIRE);
		Emulator.frame();
		// One frame after selecting entry 0, the loading screen shows with stage 0 queued.
		assertEquals(5, AppController.subState);
		assertTrue(AppController.needsReload);
		assertEquals(0, AppController.stage);
	}

	@Test
	public void helpTurnsFourPagesThenGoesBack()
	{
		AppController.selectedItem = 3;
		Emulator.tap(Emulator.FIRE);
		for (int page = 2; page <= 5; page++) {
			Emulator.tap(Emulator.SOFT_RIGHT);
			// Help stops on page 4, so the fifth tap leaves it there.
			assertEquals(Math.min(page, 4), SibGame.helpPage);
		}
		Emulator.tap(Emulator.SOFT_LEFT);
		assertEquals(0, AppController.subState);
	}

	@Test
	public void aboutTurnsTwoPagesThenGoesBack()
	{
		AppController.selectedItem = 4;
		Emulator.tap(Emulator.FIRE);
		Emulator.tap(Emulator.SOFT_RIGHT);
		Emulator.tap(Emulator.SOFT_RIGHT);
		assertEquals(2, SibGame.helpPage);
		Emulator.tap(Emulator.SOFT_LEFT);
		assertEquals(0, AppController.subState);
	}

	@Test
	public void highScoresShowTheDefaultsAndGoBack()
	{
		AppController.selectedItem = 2;
		Emulator.tap(Emulator.FIRE);
		Emulator.frames(10);
		assertEquals(4, AppController.subState);
		assertEquals("SIB", AppController.names[0]);
		// Every entry's stage has a row in stageInfo
		for (int i = 0; i < 8; i++) assertTrue(AppController.rankStage[i] < AppController.stageInfo.length);
		Emulator.tap(Emulator.SOFT_RIGHT);
		assertEquals(0, AppController.subState);
	}
}
