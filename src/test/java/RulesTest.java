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
	public void theScrollWrapsEachScreenToTheNextMapRowUntilTheBossComes()
	{
		// The rows that come in at the top belong to map row scrollRow + 1: at 160 px the top
		// of row 1, a pixel further the bottom of row 2
		while (AppController.scrollAccum < 1280) {
			AppController.invincible = 99;
			Emulator.frame();
		}
		assertEquals(0, AppController.scrollRow);
		Emulator.frame();
		assertEquals(1, AppController.scrollRow);
		assertEquals(AppController.scrollSpeed * 8, AppController.scrollAccum);

		// Each frame to the boss draws its new rows inside the buffer from rows the map has
		while (AppController.scrollEnabled) {
			AppController.invincible = 99;
			Emulator.frame();
			assertTrue(AppController.scrollAccum <= 1280);
			SibGame.drawScrollBackground();
		}
		assertEquals(AppController.tileCount - 2, AppController.scrollRow);
		assertEquals(1280, AppController.scrollAccum);
		assertNotNull(AppController.sprites[AppController.BOSS][0]);
	}

	@Test
	public void aMapRowOfAnotherTileTypeIsDrawnFromItsOwnSheet()
	{
		// Map rows 1 on use tile type 1, whose sheet is image 48; the rows before came from 47
		int[][] tiles = AppController.tileSets[0];
		AppController.tileType    = new int[] {0, 1, 1, 1};
		AppController.tileSets    = new int[][][] {tiles, tiles};
		AppController.colsPerType = new int[] {10, 10};
		AppController.rowsPerType = new int[] {tiles.length, tiles.length};
		AppController.tileOffset  = new int[] {0, 0};
		AppController.tileImage   = new int[] {47, 48};
		AppController.scrollRow   = 0;
		AppController.scrollAccum = 8;
		SibGame.drawScrollBackground();

		int[] drawn = new int[1], sheet = new int[1];
		AppController.scrollBuffer.getRGB(drawn, 0, 1, 0, 159, 1, 1);
		AppController.images[48].getRGB(sheet, 0, 1, 0, 0, 1, 1);
		assertEquals(Integer.toHexString(sheet[0]), Integer.toHexString(drawn[0]));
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
