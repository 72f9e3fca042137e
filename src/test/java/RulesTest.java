import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RulesTest
{
	@Before
	public void play() throws Exception
	{
		Emulator.boot();
		Emulator.newGame();
	}

	@Test
	public void boxesCollideOnlyWhenTheyOverlap()
	{
		Sprite a = new Sprite(0, 0, -1, 16, 16);
		Sprite b = new Sprite(0, 0, -1, 6, 6);
		b.x = 11;
		assertFalse(a.collides(b));
		b.x = 10;
		assertTrue(a.collides(b));
		b.y = -11;
		assertFalse(a.collides(b));
	}

	@Test
	public void theScrollRowFollowsTheScrolledDistanceToTheMapEndWhereTheBossComes()
	{
		// The rows that come in at the top belong to map row scrollRow + 1: at 160 px the top
		// of row 1, a pixel further the bottom of row 2
		while (AppController.scrollAccum / 8 < 160) {
			AppController.invincible = 99;
			Emulator.frame();
		}
		assertEquals(0, AppController.scrollRow);
		Emulator.frame();
		assertEquals(1, AppController.scrollRow);

		int end = (AppController.tileCount - 1) * 160;
		AppController.scrollAccum = (end - 1) * 8;
		AppController.sprites[AppController.ENEMY] = new Sprite[32];
		AppController.spriteCount[AppController.ENEMY] = 0;
		Emulator.frame();
		assertEquals(AppController.tileCount - 2, AppController.scrollRow);
		assertTrue(AppController.scrollEnabled);
		assertEquals(0, AppController.spriteCount[AppController.BOSS]);
		Emulator.frame();
		assertFalse(AppController.scrollEnabled);
		assertEquals(end * 8, AppController.scrollAccum);
		assertEquals(1, AppController.spriteCount[AppController.BOSS]);
	}

	@Test
	public void hintsRunOnlyOnStagesWithLines()
	{
		assertFalse(AppController.showHint);

		AppController.stage = 1;
		AppController.loadStage(6);
		assertTrue(AppController.showHint);
		int frames = 0;
		while (AppController.showHint && frames < 1000) {
			AppController.invincible = 99;
			Emulator.frame();
			frames++;
		}
		assertFalse(AppController.showHint);
		assertEquals(4, AppController.hintIndex);
		assertTrue(frames > 60);
	}
}
