/*
 * Checks that SibGame.saveHighScores and loadHighScores carry the eight-row table through the
 * SibScores_ record store. One test changes every field of row 3, saves, blanks the row and
 * reloads; the other plants a 73-byte record and expects the defaults back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class TableTest
{
	@Before
	public void boot() throws Exception
	{
		Emulator.boot();
	}

	@Test
	public void theTableIsSavedAndReloaded()
	{
		AppController.highScores[3] = 12345;
		AppController.names[3] = "ZED";
		AppController.rankStage[3] = 4;
		AppController.modes[3] = 0;
		SibGame.saveHighScores();

		AppController.highScores[3] = 0;
		AppController.names[3] = "";
		AppController.rankStage[3] = 0;
		AppController.modes[3] = 1;
		SibGame.loadHighScores();
		assertEquals(12345, AppController.highScores[3]);
		assertEquals("ZED", AppController.names[3]);
		assertEquals(4, AppController.rankStage[3]);
		assertEquals(0, AppController.modes[3]);
	}

	@Test
	public void aShortRecordGivesTheDefaults() throws Exception
	{
		AppController.highScores[0] = 99999;
		RecordStore rms = RecordStore.openRecordStore("SibScores_", true);
		// One byte short of the 74-byte record that a save writes, which loadHighScores must
		// reject.
		rms.setRecord(1, new byte[73], 0, 73);
		rms.closeRecordStore();

		SibGame.loadHighScores();
		for (int i = 0; i < 8; i++) {
			assertEquals(AppController.defaultScores[i], AppController.highScores[i]);
			assertEquals(AppController.defaultNames[i], AppController.names[i]);
		}
		// The broken store is gone, and the next save writes a fresh record
		assertEquals(0, RecordStore.openRecordStore("SibScores_", true).getNumRecords());
		SibGame.saveHighScores();
		assertEquals(74, RecordStore.openRecordStore("SibScores_", false).getRecord(1).length);
	}
}
