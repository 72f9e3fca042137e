import static org.junit.Assert.*;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		Emulator.boot();
		Emulator.mainMenu();
		Emulator.tap(Emulator.LEFT);
		Emulator.tap(Emulator.FIRE);
		assertEquals(2, AppController.state);

		// The frame loop ends the MIDlet on state 2, and the platform lets it go
		Sib.controller.start();
		for (int i = 0; i < 500 && MIDletBridge.getMIDletContext(Sib.instance) != null; i++) Thread.sleep(10);
		assertNull(MIDletBridge.getMIDletContext(Sib.instance));
		assertNull(Sib.controller.loop);
	}
}
