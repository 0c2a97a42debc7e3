/*
 * Animates a grid of rectangles that grow or shrink together, one step of percent per draw call.
 * The overall width and height are divided evenly among the columns and rows. It signals its
 * CompletionListener once percent leaves the range 0 to 100. reverseDirection flips the step and
 * restarts from the matching end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FillBar
{
	private int originX;
	private int originY;
	private int cellWidth;
	private int cellHeight;
	private int columns;
	private int rows;
	private int percent;
	public int color;
	public int step = 1;
	private CompletionListener listener;
	public FillBar(int x, int y, int w, int h, int columns, int rows, int color)
	{
		this.originX = x;
		this.originY = y;
		this.cellWidth = w;
		this.cellHeight = h;
		this.columns = columns;
		this.rows = rows;
		this.color = color;
		this.percent = 0;
	}
	public void reverseDirection()
	{
		step = -step;
		if (step < 0) 
			percent = 100;
		else
			percent = 0;		
	}
	public void setListener(CompletionListener listener)
	{
		this.listener = listener;
	}
	public void draw(Graphics g)
	{
		int x = originX, y = originY;
		g.setColor(color);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				// Each rectangle is anchored at its cell's top-left corner. For example, a width
				// of 40 over 4 columns gives 10-pixel cells, so at 50 percent each rectangle is 5
				// pixels wide.
				g.fillRect(x, y, ((cellWidth/columns) * percent) / 100, ((cellHeight/rows) * percent) / 100);
				x += cellWidth/columns;
			}
			x = originX;
			y += cellHeight/rows;
		}
		// percent advances only while it is in range, so after it reaches 101 or -1 it stops
		// changing and the listener is called on every later draw.
		if (percent > 100 || percent < 0)
		{
			if (listener != null)
				listener.onFinished(this);
		}
		else
			percent += step;
	}
}
