/*
 * MIDlet entry point: the constructor stores this instance statically and creates one
 * AppController, to which each lifecycle callback forwards.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sib extends MIDlet
{
	static Sib instance;

	static AppController controller;
	final long serialId = 72623859790382865L;
	static boolean active = false;

	public Sib()
	{
		instance = this;
		controller = new AppController();
	}

	public void startApp()
	{
		controller.start();
	}

	public void pauseApp()
	{
		controller.pause();
	}

	public void destroyApp(boolean unconditional)
	{
		controller.destroy();
		Display.getDisplay(this).setCurrent(null);
		// The platform is told the MIDlet is destroyed only after the controller shuts down and
		// the screen is cleared.
		notifyDestroyed();
	}
}
