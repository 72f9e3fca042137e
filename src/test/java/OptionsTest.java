/*
 * Drives the options screen through emulator key taps and checks the static state that
 * AppController and SibGame hold after each step. The @Before method turns both options off and
 * opens the screen, so every test starts on subState 2 with the same cursor. chooseHardAndSoundOn
 * walks to the bottom row, where LEFT then FIRE confirms and FIRE alone goes back. Other tests
 * cover the sound-on tune preview and the 1984 digit combo that flips the debug overlay.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest
{
	@Before
	public void openOptions() throws Exception
	{
		Emulator.boot();
		AppController.difficultyHard = false;
		AppController.audioEnabled = false;
		// No blink left over from a combo in an earlier test
		SibGame.blinkCounter = 0;
		Emulator.mainMenu();
		Emulator.tap(Emulator.RIGHT);
		Emulator.tap(Emulator.FIRE);
		// RIGHT then FIRE from the main menu must reach subState 2; the taps in each test are
		// counted from where this leaves the cursor.
		assertEquals(2, AppController.subState);
	}

	// Up to the difficulty row, hard, down to sound on, then left or right on the bottom row
	void chooseHardAndSoundOn()
	{
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.RIGHT);
		assertEquals(4, SibGame.menuCursor);
		Emulator.tap(Emulator.DOWN);
		Emulator.tap(Emulator.RIGHT);
		assertEquals(3, SibGame.menuCursor);
		Emulator.tap(Emulator.DOWN);
		assertEquals(1, SibGame.menuCursor);
	}

	@Test
	public void confirmKeepsTheOptionsAcrossARestart()
	{
		chooseHardAndSoundOn();
		// Resting on sound on started the pending menu tune
		assertEquals(9, AppController.musicTune);
		Emulator.tap(Emulator.LEFT);
		Emulator.tap(Emulator.FIRE);
		assertEquals(0, AppController.subState);
		assertTrue(AppController.difficultyHard);
		assertTrue(AppController.audioEnabled);

		// Clearing both flags in memory and then reloading shows that the confirm wrote them to
		// the record store that loadHighScores reads.
		AppController.difficultyHard = false;
		AppController.audioEnabled = false;
		SibGame.loadHighScores();
		assertTrue(AppController.difficultyHard);
		assertTrue(AppController.audioEnabled);
	}

	@Test
	public void theSoundOnPreviewKeepsOnePlayerUntilSoundOffOrBack()
	{
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.RIGHT);
		javax.microedition.media.Player preview = AppController.music;
		assertNotNull(preview);
		Emulator.frames(5);
		// Five frames later the same Player object is still held, so the preview is not started
		// again on each frame.
		assertSame(preview, AppController.music);
		Emulator.tap(Emulator.LEFT);
		assertNull(AppController.music);

		Emulator.tap(Emulator.RIGHT);
		assertNotNull(AppController.music);
		Emulator.tap(Emulator.DOWN);
		Emulator.tap(Emulator.FIRE);
		assertEquals(0, AppController.subState);
		assertNull(AppController.music);
	}

	@Test
	public void backKeepsTheOldOptions()
	{
		chooseHardAndSoundOn();
		Emulator.tap(Emulator.FIRE);
		assertEquals(0, AppController.subState);
		assertFalse(AppController.difficultyHard);
		assertFalse(AppController.audioEnabled);
	}

	@Test
	public void quickOneNineEightFourSwitchesTheDebugOverlay()
	{
		boolean before = AppController.showDebug;
		Emulator.tap(Emulator.UP);
		Emulator.digit(1);
		Emulator.digit(9);
		Emulator.digit(8);
		Emulator.digit(4);
		assertEquals(!before, AppController.showDebug);
		assertEquals(2, AppController.subState);
	}

	@Test
	public void aSlowComboDoesNothing() throws Exception
	{
		boolean before = AppController.showDebug;
		Emulator.tap(Emulator.UP);
		Emulator.digit(1);
		Emulator.digit(9);
		// Real time of 1.1 s plus one frame puts the gap between 9 and 8 outside the combo's time
		// limit, so 8 and 4 toggle nothing.
		Thread.sleep(1100);
		Emulator.frame();
		Emulator.digit(8);
		Emulator.digit(4);
		assertEquals(before, AppController.showDebug);
	}
}
