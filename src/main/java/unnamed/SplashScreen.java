/*
 * Full-screen canvas that shows three centred images in turn on white, paced by its own loop at
 * about 20 frames per second, then hands over to an Updatable. run repaints and counts frames;
 * paint picks the image from that count. At frame 100, paint ends the loop and calls update on the
 * game.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends ThreadedCanvas
{
	private Image splashImage;
	private Updatable game;
	private int frame;
	private int stageIndex;
	private Image startImage, endImage;
	private boolean running = true;
	public SplashScreen(Image image, int index, Updatable game)
	{
		splashImage = image;
		stageIndex = index;
		this.game = game;
		try {
			startImage = Image.createImage("/sp.png");
			endImage = Image.createImage("/cp.png");
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Frames 0-49 show the splash image, 50-69 the start image and 70-99 the end image. From frame
	 * 100 the loop ends, the thread reference is dropped and the game updated.
	 */
	public void paint(Graphics g)
	{
		if (frame < 50)
		{
			g = clipToScreen(g);
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(splashImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			paintOverlay(g);
		}
		else if (frame < 70)
		{
			g = clipToScreen(g);
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(startImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);			
			paintOverlay(g);
		}
		else if (frame < 100)
		{
			g = clipToScreen(g);
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(endImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);			
			paintOverlay(g);
		}
		else
		{
			// Clearing running makes the loop in run exit after this frame; stopThread only drops
			// the thread reference.
			running = false;
			stopThread();
			game.update();
		}
	}
	public void run() 
	{
		while(running)
		{
			long t0 = System.currentTimeMillis();
			repaint();
			// Blocks until paint has finished, so each frame counted has been painted.
			serviceRepaints();
			frame++;
			long t1 = System.currentTimeMillis();
			// Sleeps the rest of a 50 ms budget; a frame that took 12 ms sleeps 38 ms, and one
			// that took 50 ms or more does not sleep.
			if(t1-t0 < 50) {
				try {
					Thread.sleep(50+t0-t1);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
