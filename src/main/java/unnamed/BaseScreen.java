/*
 * Shared canvas base whose run, paint and tick do nothing; subclasses supply the drawing and
 * behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Concrete canvas under ExtraScreen and GameScreen; it has nothing of its own to draw or run.
 */
public class BaseScreen extends ThreadedCanvas
{
	public void run()
	{
	}
	protected void paint(Graphics g)
	{
	}
	/**
	 * Empty by default; subclasses may override it.
	 */
	public void tick()
	{
	}
}
