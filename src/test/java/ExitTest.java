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

		// The frame loop ends the MIDlet on state 2
		Sib.controller.start();
		Thread loop = Sib.controller.loop;
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertNull(Sib.controller.loop);
		// The platform has let the MIDlet go
		assertNull(MIDletBridge.getMIDletContext(Sib.instance));
	}
}
