/*
 * Keeps an ordered list of Buttons with one selected entry and paints them either as a vertical
 * column or, in arrow mode, as only the selected button flanked by left and right arrows. The
 * first button added becomes selected. selectPrevious and selectNext move the selection by
 * position and leave it in place at either end, while setCurrent jumps straight to a given button.
 * A spacing of -1, set by the one-argument constructor, chooses arrow mode. notifyListener passes
 * the selected button to the listener, so setSelectionListener must be called before it.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Carousel
{
	private Vector items = new Vector();
	private Button current;
	/**
	 * Position of current within items; it starts at 0, which matches the button that addItem
	 * selects first.
	 */
	private int index;
	private int spacing;
	private ButtonListener listener;
	private boolean active = false;
	public int startY;
	/**
	 * Static, so every carousel shares one pair of images, loaded by the first arrow-mode carousel
	 * that is built.
	 */
	public static Image leftArrow = null, rightArrow = null;
	public Carousel(int spacing, int startY)
	{
		this.spacing = spacing;
		this.startY = startY;
	}
	public Carousel(int startY)
	{
		this.startY = startY;
		this.spacing = -1;
		if (Carousel.leftArrow == null) 
		{
			try {
				Carousel.leftArrow = Image.createImage("/left.png");
				Carousel.rightArrow = Image.createImage("/right.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void setSelectionListener(ButtonListener listener)
	{
		this.listener = listener;
	}
	public void addItem(Button b)
	{
		if (this.items.size() == 0)
		{		
			current = b;
			b.setSelected(true);
		}
		this.items.addElement(b);
	}
	public void notifyListener()
	{		
		listener.onButtonPressed(current);
	}
	public boolean isActive()
	{
		return active;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}
	public void selectPrevious()
	{
		try {
			current.setSelected(false);
			// At the first item elementAt throws before index is decremented, so index and current
			// stay in step and the catch only re-selects the old button.
			current = (Button)items.elementAt(index-1);
			index--;
			current.setSelected(true);
		} catch (ArrayIndexOutOfBoundsException e) {
			current.setSelected(true);
		}
	}
	public void selectNext()
	{
		try {
			current.setSelected(false);
			current = (Button)items.elementAt(index+1);
			index++;
			current.setSelected(true);
		} catch (ArrayIndexOutOfBoundsException e) {
			current.setSelected(true);
		}
	}
	public void setCurrent(Button current)
	{
		this.current.selected = false;
		this.current = current;
		current.selected = true;
		index = items.indexOf(current);
	}
	public void paint(Graphics g, int x)
	{
		int y = startY;
		// A spacing of -1 means arrow mode, so the column layout is used only for a real spacing.
		if (spacing != -1)
		{		
			for (int i = 0; i < items.size(); i++) 
			{
				((Button)items.elementAt(i)).drawButton(g, x, y);
				y += spacing;
			}
		}
		else
		{
			// Each arrow is hidden at its end of the list; with three items and index 0, only the
			// right arrow is drawn.
			if (current != items.firstElement())
				g.drawImage(leftArrow, 
						x - Button.maxLabelWidth/2 - 2, 
						y + g.getFont().getHeight()/2, 
						Graphics.RIGHT | Graphics.VCENTER);
			if (current != items.lastElement())
				g.drawImage(rightArrow, 
						x + Button.maxLabelWidth/2 + 2, 
						y + g.getFont().getHeight()/2, 
						Graphics.LEFT | Graphics.VCENTER);
			current.drawButton(g, x, y);			
		}
	}
}
