package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Concrete canvas under ExtraScreen; it has nothing of its own to draw or run.
 */
public class BaseScreen extends ThreadedCanvas
{
	public void run()
	{
	}
	protected void paint(Graphics g)
	{
	}
}
