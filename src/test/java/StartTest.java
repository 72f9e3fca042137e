import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsThroughSplashAndPublisherToMainMenu() throws Exception
	{
		Emulator.boot();
		// The platform shows the canvas a moment after start() asked for it
		Display display = Display.getDisplay(Sib.instance);
		for (int i = 0; i < 300 && display.getCurrent() == null; i++) Thread.sleep(10);
		assertSame(Sib.controller, display.getCurrent());
		// The constructor loaded the defaults and wrote them out the first time
		assertEquals(AppController.defaultScores[0], AppController.highScores[0]);
		RecordStore rms = RecordStore.openRecordStore("SibScores_", false);
		assertEquals(74, rms.getRecord(1).length);
		rms.closeRecordStore();

		String seen = "" + AppController.state;
		long end = System.currentTimeMillis() + 10000;
		while (AppController.state != 5 && System.currentTimeMillis() < end) {
			Emulator.frame();
			if (!seen.endsWith(" " + AppController.state) && !seen.equals("" + AppController.state)) seen += " " + AppController.state;
			Thread.sleep(20);
		}
		assertEquals("0 10 5", seen);
		assertEquals(20, SibGame.splashStep);
		assertEquals(0, AppController.subState);
	}
}
