/*
 * Plays whole games through the emulator and checks AppController's states and counters after each
 * input or frame. Each test boots afresh, and most begin with newGame, which puts the player at
 * 80,140 with one life and three bombs. The tests cover the first load, the loading screen used by
 * later games, movement and firing, scoring and item pickup, the lost last life leading to name
 * entry or the table, and the pause menu.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
	@Before
	public void boot() throws Exception
	{
		Emulator.boot();
	}

	@Test
	public void theFirstGameLoadsItsStageInPlayAndScrolls()
	{
		assertFalse(AppController.needsRestart);
		Emulator.newGame();
		assertEquals(0, AppController.stage);
		assertEquals(80, AppController.player.x);
		assertEquals(140, AppController.player.y);
		assertEquals(1, AppController.lives);
		assertEquals(3, AppController.bombs);
		assertTrue(AppController.showStats);
		assertFalse(AppController.scrolling);
		int accum = AppController.scrollAccum;
		Emulator.frames(10);
		// Each frame adds scrollSpeed times 8 to scrollAccum, so a speed of 2 gives 160 over these
		// ten frames.
		assertEquals(accum + 10 * AppController.scrollSpeed * 8, AppController.scrollAccum);
	}

	@Test
	public void withSoundOnTheMainMenuPlaysItsTuneAndTheStageItsOwn()
	{
		// As at a start with sound on
		AppController.pendingTune = -1;
		AppController.audioEnabled = true;
		Emulator.mainMenu();
		assertEquals(9, AppController.musicTune);
		Emulator.newGame();
		assertEquals(6, AppController.musicTune);
		AppController.audioEnabled = false;
	}

	@Test
	public void aLaterGameLoadsThroughTheLoadingScreen()
	{
		// needsRestart sends the game through the loading screen: after two frames it is in state
		// 5 at full progress with the stage's tile count set, and the third frame enters play and
		// clears restartDone.
		AppController.needsRestart = true;
		Emulator.mainMenu();
		Emulator.tap(Emulator.FIRE);
		Emulator.frame();
		Emulator.frame();
		assertEquals(5, AppController.state);
		assertEquals(100, AppController.progress);
		assertTrue(AppController.restartDone);
		assertEquals(AppController.STAGES[0][1], AppController.tileCount);
		Emulator.frame();
		assertEquals(1, AppController.state);
		assertFalse(AppController.restartDone);
	}

	@Test
	public void thePlayerMovesInsideTheFieldAndFires()
	{
		Emulator.newGame();
		Emulator.tap(Emulator.RIGHT);
		assertEquals(84, AppController.player.x);
		// Sixty frames with 2 held move y from 140 to 8 and no further, the top edge of the field.
		Emulator.hold(javax.microedition.lcdui.Canvas.KEY_NUM2, 60);
		assertEquals(8, AppController.player.y);

		Emulator.tap(Emulator.FIRE);
		assertEquals(1, AppController.shots);
		// More level widens the shot
		AppController.level = 10;
		Emulator.frames(5);
		Emulator.tap(Emulator.FIRE);
		assertEquals(4, AppController.shots);
	}

	@Test
	public void anEnemyShotDownScoresAndExplodes()
	{
		Emulator.newGame();
		// An enemy 40 px above the player is shot down within two frames, giving 100 points and
		// one hit and leaving a blast in place of the enemy.
		Emulator.enemy(0, AppController.player.x, AppController.player.y - 40);
		Emulator.tap(Emulator.FIRE);
		Emulator.frames(2);
		assertEquals(100, AppController.score);
		assertEquals(1, AppController.hits);
		assertEquals(0, AppController.spriteCount[AppController.ENEMY]);
		assertEquals(1, AppController.spriteCount[AppController.BLAST]);
	}

	@Test
	public void itemsDropAndAreTaken()
	{
		Emulator.newGame();
		// The large kind drops a power item, the zig-zag kind a medal
		Emulator.enemy(2, AppController.player.x, AppController.player.y);
		// Both enemies sit on the player, so the single frame after both are destroyed collects
		// both items.
		AppController.hurt(AppController.ENEMY, 0, 8);
		Emulator.enemy(1, AppController.player.x, AppController.player.y);
		AppController.hurt(AppController.ENEMY, 0, 2);
		assertEquals(2, AppController.spriteCount[AppController.ITEM]);
		Emulator.frame();
		assertEquals(1, AppController.level);
		assertEquals(1, AppController.medals);
		assertEquals(0, AppController.spriteCount[AppController.ITEM]);
	}

	@Test
	public void aHitCostsALifeAndTheLastEndsInNameEntryAndTheTable()
	{
		Emulator.newGame();
		Sprite bullet = AppController.add(AppController.BULLET, new Sprite(3, 0, 5, 6, 6));
		bullet.x = AppController.player.x;
		bullet.y = AppController.player.y;
		Emulator.frame();
		assertEquals(0, AppController.lives);
		assertEquals(1, AppController.state);

		AppController.score = 30000;
		// Clearing invincible lets the next contact count right after the bullet hit; losing the
		// last life at 30000 points enters state 7, and leaving it opens name entry at rank 0.
		AppController.invincible = 0;
		Emulator.enemy(0, AppController.player.x, AppController.player.y);
		Emulator.frame();
		assertEquals(7, AppController.state);
		assertEquals(0, AppController.endTimer);
		while (AppController.state == 7) Emulator.frame();
		assertEquals(8, AppController.subState);
		assertEquals(0, SibGame.highlightIndex);

		// UP changes the first letter and three FIRE presses confirm the three letters, storing
		// TIB at rank 0 above SIB.
		Emulator.tap(Emulator.UP);
		for (int i = 0; i < 3; i++) Emulator.tap(Emulator.FIRE);
		assertEquals(4, AppController.subState);
		SibGame.loadHighScores();
		assertEquals("TIB", AppController.names[0]);
		assertEquals(30000, AppController.highScores[0]);
		assertEquals("SIB", AppController.names[1]);
	}

	@Test
	public void aScoreThatDoesNotQualifyGoesToTheTable()
	{
		Emulator.newGame();
		// With no lives left and a score of 0, one contact ends the game in the table with no row
		// highlighted.
		AppController.lives = 0;
		Emulator.enemy(0, AppController.player.x, AppController.player.y);
		while (AppController.state != 5) Emulator.frame();
		assertEquals(4, AppController.subState);
		assertEquals(-1, SibGame.highlightIndex);
	}

	@Test
	public void aGamePausedByThePlatformComesBackOnThePauseMenu()
	{
		Emulator.newGame();
		// The platform pause sets transition 2; the pause menu, state 6, appears two frames later.
		Sib.instance.pauseApp();
		assertEquals(2, AppController.transition);
		Emulator.frames(2);
		assertEquals(6, AppController.state);
	}

	@Test
	public void theRightSoftKeyOpensThePauseMenuWhoseEntriesAct()
	{
		Emulator.newGame();
		AppController.audioEnabled = false;
		AppController.difficultyHard = false;
		Emulator.tap(Emulator.SOFT_RIGHT);
		Emulator.frame();
		assertEquals(6, AppController.state);

		// From where the menu opens, DOWN and FIRE toggle sound, the next row toggles difficulty
		// in both flags, and two rows up resumes play.
		Emulator.tap(Emulator.DOWN);
		Emulator.tap(Emulator.FIRE);
		assertTrue(AppController.audioEnabled);
		Emulator.tap(Emulator.DOWN);
		Emulator.tap(Emulator.FIRE);
		assertTrue(AppController.difficultyHard);
		assertTrue(AppController.difficultyFlag);
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.FIRE);
		assertEquals(1, AppController.state);

		Emulator.tap(Emulator.SOFT_RIGHT);
		Emulator.frame();
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.FIRE);
		assertEquals(2, AppController.state);

		// Setting the state and cursor directly reaches entry 3, which goes to the main menu.
		AppController.state = 6;
		AppController.selectedItem = 3;
		Emulator.tap(Emulator.FIRE);
		assertEquals(5, AppController.state);
		assertEquals(0, AppController.subState);
	}
}
