/*
 * Paints the help and about pages: a grey header holding a ScrollText, and below it a page picked
 * by mode. The constructor loads both text resources and uses the about text in bold for mode 9,
 * or the help text in italics for any other mode. paint redraws the lower page only while
 * needsRedraw is set. It repaints the header and scroll text on every call and steps the shared
 * effect renderer's frames. When the ScrollText reports a selection, the help pages advance
 * through modes 1 to 4, while mode 9 only resets the ScrollText.
 */
package unnamed;

import bomba.Bomba;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpMenu implements MenuListener
{
	/**
	 * Paints left before page 2 moves to the next bomb size; reset to 45.
	 */
	private int timer;
	private Image border;
	private int mode;
	private ScrollText scrollText;
	/**
	 * Cycles 0, 1, 2 and picks both the bomb shown on page 2 and its blast radius, which is
	 * bombSize plus 1.
	 */
	private int bombSize = 0;
	public boolean needsRedraw = true;
	/**
	 * Static, yet reloaded by every constructor.
	 */
	private static String[] helpLines;
	private static String[] aboutLines;
	
	public HelpMenu(int startingMode)
	{		
		try {
			helpLines = loadLines("/help1.dat");
			aboutLines = loadLines("/about.dat");
			
			mode = startingMode;
			String[] lines;
			int style;
			
			if (mode == 9)
			{
				lines = aboutLines;
				style = Font.STYLE_BOLD;
			}
			else
			{
				lines = helpLines;
				style = Font.STYLE_ITALIC;
			}
			scrollText = new ScrollText(lines, 176, Hud.hudHeight, 1, style);
			scrollText.setListener(this);
			timer = 45;
			border = Image.createImage("/border.png");
		} catch(IOException e) {
			e.printStackTrace();
		}
		markDirty();
	}
	private String[] loadLines(String fileName) throws IOException 
	{
		// Each byte becomes one char, so only single-byte text maps directly to the expected
		// characters.
		InputStream is = getClass().getResourceAsStream(fileName);
		int c = is.read();
		int numLines = 0;
		String buffer = "";
		// each CR counts a line; the LFs stay in the buffer and separate the lines
		while(c != -1) {
			if (c == 0x0d) {
				numLines++;
			} else {
				buffer += (char)c;
			}
			c = is.read();
		}
		is.close();
		// For example, "ab\r\ncd\r\n" leaves the buffer as "ab\ncd\n" with two CRs counted, giving
		// {"ab", "cd"}. A final line with no CR is not counted.
		String result[] = new String[numLines];
		int start = 0;
		for(int i = 0; i < result.length; i++) {
			int end = buffer.indexOf("\n", start);
			result[i] = buffer.substring(start, end);
			start=end+1;
		}
		return result;
	}
	/**
	 * Modes 1 to 4 all use the help text, and any other mode yields null.
	 */
	private String[] currentLines()
	{
		switch(mode)
		{
		case 1:
			return helpLines;
		case 2:
			return helpLines;
		case 3:
			return helpLines;
		case 4:
			return helpLines;
		default:
			return null;
		}
	}
	public void markDirty()
	{
		needsRedraw = true;
	}
	/**
	 * Wraps around the four help pages: 4 plus 1 becomes 1, and 1 minus 1 becomes 4. Landing on
	 * page 2 restarts the bomb cycle at the small size with a full timer.
	 */
	public void changeMode(int increment)
	{
		markDirty();
		mode += increment;
		if (mode < 1) mode = 4;
		else if (mode > 4) mode = 1;
		else if (mode == 2) 
		{
			timer = 45;
			bombSize = 0;
		}
		scrollText.reset();
		scrollText.lines = currentLines();
	}
	public void paint(Graphics g)
	{
		if (needsRedraw)
		{
			// The full redraw tiles the border down both header edges, then blacks out everything
			// below the header before drawing the page.
			g.setClip(0, 0, 176, 220);			
			g.setColor(0x888888);
			g.fillRect(0, 0, 176, Hud.hudHeight);
			for (int y = 0; y < Hud.hudHeight; y += border.getHeight())
			{
				g.drawImage(border, 0, y, Graphics.TOP | Graphics.LEFT);		
				g.drawImage(border, 176, y, Graphics.TOP | Graphics.RIGHT);		
			}
			g.setColor(0x00000000);
			g.fillRect(0, Hud.hudHeight, 176, 220);
			switch(mode)
			{
			case 1:
				drawTeaser(g);
				break;
			case 2:
				switch(this.bombSize)
				{
				case 0:
					drawBombOption(g, 'A', "\u5c0f\u578b\u70b8\u5f39", 0);
					drawBlastGrid(g, 1); 
					break;
				case 1: 
					drawBombOption(g, 'B', "\u4e2d\u578b\u70b8\u5f39", 0);
					drawBlastGrid(g, 2);
					break;
				case 2:
					drawBombOption(g, 'C', "\u5927\u578b\u70b8\u5f39", 0);
					drawBlastGrid(g, 3);
					break;
				}
				break;
			case 3:
				drawBombOption(g, 'o', "\u8584\u51b0\u5730\u9762", 0);
				drawBombOption(g, 'm', "\u6316\u6398", 1);
				drawBombOption(g, '1', "\u5e9f\u5f03\u94a2\u677f", 2);
				break;
			case 4:
				drawBombOption(g, 'f', "\u94a2\u8d28\u5e73\u677f", 0);
				drawBombOption(g, 'l', "\u8fd0\u9001\u88c5\u7f6e", 1);
				drawBombOption(g, 't', "\u5fc3\u7075\u4f20\u9001", 2);
				break;
			case 9:
				drawTeaser(g);
			}
			needsRedraw = false;
		}
		
		// This clip leaves out the border columns, so the per-call grey fill clears only the
		// header's interior and keeps the border from the last full redraw. The clip is then
		// widened to the whole header for the scroll text.
		g.setClip(border.getWidth(), 0, 176 - 2 * border.getWidth(), Hud.hudHeight);
		g.setColor(0x888888);
		g.fillRect(0, 0, 176, Hud.hudHeight);
		g.setClip(0, 0, 176, Hud.hudHeight);
		g.setColor(0x00000000);
		
		g.setFont(Hud.font);
		scrollText.draw(g);
		if (mode == 2)
		{
			// The check comes before the decrement, so after the first cycle the size changes
			// about every 45 paints. markDirty makes the next paint draw the new size.
			if (timer <= 0)
			{
				markDirty();
				timer = 45;
				bombSize += 1;
				if (bombSize >= 3) bombSize = 0;
			}
			timer--;
		}
		Bomba.effectRenderer.advanceFrames();
	}
	private static void drawTeaser(Graphics g)
	{
		try {
			// The teaser is loaded on each full redraw and its reference dropped straight after
			// drawing.
			Image teaser = Image.createImage("/teaser.png");
			g.drawImage(teaser, 88, 220, Graphics.BOTTOM | Graphics.HCENTER);
			teaser = null;
			Hud.collectGarbage();
		} catch(IOException e) {
			e.printStackTrace();
		}		
	}
	private static void drawBombOption(Graphics g, char tile, String label, int row)
	{
		Font tFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		g.setFont(tFont);
		g.setColor(0xffffff);
		
		int x, y;
		// Rows sit 17 pixels apart just below the header, with the tile at x 5 and the label at x
		// 26.
		y = Hud.hudHeight + 1 + 17*row;
		x = 5;
		Bomba.levelData.drawTile(g, tile, x, y, 0);
		g.drawString(label, 26, y, Graphics.LEFT | Graphics.TOP);
	}
	// draws a 7x7 grid; cells within the blast radius are red, the edge orange
	private static void drawBlastGrid(Graphics g, int size)
	{
		int hOffs = g.getFont().getHeight();
		int layoutStart = Hud.hudHeight + hOffs/2 + hOffs;
		int layoutEnd = 220;
		// Seven 8-pixel cells make the grid 56 pixels square. It is centred vertically between
		// layoutStart and the screen bottom at 220, spanning x 60 to 116.
		int x = 60, y = (layoutEnd - layoutStart - 56)/2 + layoutStart;
	
		for (int i = -3; i <= 3; i++)
		{
			int ai = i < 0 ? -i : i;
			x = 60;
			for (int j = -3; j <= 3; j++)
			{
				int aj = j < 0 ? -j : j;
				g.setColor(0x666666);
				g.drawRect(x, y, 8, 8);
				// ai + aj is the cell's step distance from the centre. With size 2, cell (0,1) is
				// red, (1,1) is orange and (2,1) is black.
				if (ai + aj < size)
					g.setColor(0xff0000);
				else if (ai + aj == size)
					g.setColor(0xff8800);
				else
					g.setColor(0x000000);
				g.fillRect(x+1, y+1, 7, 7);
				x += 8;
			}
			y += 8;
		}
	}
	/**
	 * The about page, mode 9, never changes mode; the help pages move to the next page.
	 */
	public void onMenuSelect(ScrollText source)
	{
		if (mode == 9)
			source.reset();
		else
			changeMode(+1);
	}
}
