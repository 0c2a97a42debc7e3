/*
 * Base for full-screen canvases that drive themselves from a run loop on a max-priority thread.
 * startThread starts at most one thread until stopThread clears the reference, and clipToScreen
 * resets the clip to the 176x220 screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ThreadedCanvas extends Canvas implements Runnable
{
	protected Thread thread;
	public ThreadedCanvas()
	{
		super();
		setFullScreenMode(true);
	}
	public void startThread()
	{
		if (thread == null)
		{
			thread = new Thread(this);	
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}
	public void stopThread()
	{
		// Only drops the reference; the thread keeps running until the subclass's run returns.
		thread = null;
	}
	public abstract void run();
	public Graphics clipToScreen(Graphics g)
	{
		g.setClip(0, 0, 176, 220);
		return g;
	}
	public void paintOverlay(Graphics g)
	{
	}
}
