/*
 * Draws animated 16x16 map tiles by cutting frames out of horizontal strip images. drawEffect
 * dispatches on a tile character. Roll tiles use a shared roll frame and the teleporter uses its
 * own frame, while explosions and dissolves use a frame supplied by the caller. It returns false
 * for any character it does not handle. advanceFrames steps the counters once per call, and reset
 * zeroes them, including the static tick counters that all instances share.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectRenderer 
{
	public static int fastTick = 0;
	public static int midTick = 0;
	public static int slowTick = 0;
	public static int slowestTick = 0;
	private int rollFrame;
	private int teleportFrame;
	/**
	 * Field initializers run before the constructor body, so a missing image surfaces as the
	 * IOException the constructor declares.
	 */
	private Image rollVerticalImage = Image.createImage("/roll_v.png");
	private Image rollHorizontalImage = Image.createImage("/roll_h.png");
	private Image teleporterImage = Image.createImage("/teleporter.png");
	private Image dissolveImage = Image.createImage("/dissolve.png");
	private Image explodeImage = Image.createImage("/explode.png");
	public EffectRenderer() throws IOException
	{			
		rollFrame = 0;
		teleportFrame = 0;
	}
	public void reset()
	{
		rollFrame = 0;
		teleportFrame = 0;
		fastTick = 0;
		midTick = 0;
		slowTick = 0;
		slowestTick = 0;
	}
	/**
	 * Drops the image references so they can be collected; nothing here reloads them, so drawing
	 * needs a new instance afterwards.
	 */
	public void releaseImages()
	{
		rollVerticalImage = null;
		rollHorizontalImage = null;
		teleporterImage = null;
		dissolveImage = null;
		explodeImage = null;
	}
	public boolean drawEffect(Graphics g, char tile, int x, int y, int frame)
	{
		// Roll tiles are tried first; only when the character is not a roll direction does the
		// switch below run.
		if(drawRollEffect(g, tile, x, y)) {
			return true;
		}
		switch(tile) {
		case 't':
			drawTeleport(g, x, y);
			return true;
		case '+':
		case '*':
		case '!':
		case '#':
			drawExplosion(g, x, y, frame);
			return true;
		case '-':
			drawDissolve(g, x, y, frame);
			return true;
		}
		return false;
	}
	// draws one 16x16 frame of a horizontal strip image
	public void drawTile(Graphics g, Image img, int x, int y, int frame)
	{
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// clipRect intersects with the existing clip, so only this 16x16 cell can be painted. The
		// strip is shifted left by 16 pixels per frame: frame 2 draws at x-32, showing strip
		// pixels 32 to 47.
		g.clipRect(x, y, 16, 16);
		g.drawImage(img, x-16*frame, y, Graphics.TOP | Graphics.LEFT);
		// Restores the caller's clip so later drawing is not confined to this cell.
		g.setClip(cx, cy, cw, ch);
	}
	public boolean drawRollEffect(Graphics g, char tile, int x, int y)
	{
		switch(tile)
		{
		case 'u':
			drawTile(g, rollVerticalImage, x, y, rollFrame);
			return true;
		case 'd':
			// Down plays the vertical strip in reverse: rollFrame 0 shows frame 3, and rollFrame 3
			// shows frame 0.
			drawTile(g, rollVerticalImage, x, y, 4-rollFrame-1);
			return true;					
		case 'r':
			drawTile(g, rollHorizontalImage, x, y, 4-rollFrame-1);
			return true;
		case 'l':
			drawTile(g, rollHorizontalImage, x, y, rollFrame);
			return true;
		}
		return false;
	}
	public void drawTeleport(Graphics g, int x, int y)
	{
		drawTile(g, teleporterImage, x, y, teleportFrame);
	}
	public void drawDissolve(Graphics g, int x, int y, int frame)
	{
		if (frame >= 0 && frame < 4)
			drawTile(g, dissolveImage, x, y, frame);
	}
	public void drawExplosion(Graphics g, int x, int y, int frame)
	{
		if (frame >= 0 && frame < 8)
			drawTile(g, explodeImage, x, y, frame);
	}
	public void advanceFrames()
	{
		fastTick++;
		if (fastTick >= 0)
		{
			fastTick = 0;
			rollFrame++;
			rollFrame %= 4;
		}
		midTick++;
		// teleportFrame advances on every fourth call, so a full four-frame cycle takes 16 calls.
		if (midTick >= 4)
		{
			midTick = 0;
			teleportFrame++;
			teleportFrame %= 4;
		}
		slowTick++;
		if (slowTick >= 4)
		{
			slowTick = 0;
		}
		slowestTick++;
		if (slowestTick >= 4)
		{
			slowestTick = 0;
		}
	}

}
