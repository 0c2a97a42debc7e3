/*
 * Keeps an integer that is stepped between a lower and an upper bound, and draws it centered with
 * arrow images on whichever sides it can still move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Counter {
	private int value;
	private int min, max;
	private Image increaseImage;
	private Image decreaseImage;

	/**
	 * The starting value is stored as given and is not clamped into min..max.
	 */
	public Counter(int value, int min, int max, Image increase, Image decrease){
		this.value = value;
		this.min = min;
		this.max = max;
		this.increaseImage = increase;
		this.decreaseImage = decrease;
	}

	public void draw(Graphics g, int x, int y){
		g.drawString(Integer.toString(value), x, y, Graphics.TOP|Graphics.HCENTER);

		// At min only the increase arrow appears, and at max only the decrease arrow; each sits 10
		// pixels from the center, level with mid-text.
		if(value > min)
			g.drawImage(decreaseImage, x-10, y+g.getFont().getHeight()/2, Graphics.VCENTER|Graphics.RIGHT);

		if(value < max)
			g.drawImage(increaseImage, x+10, y+g.getFont().getHeight()/2, Graphics.VCENTER|Graphics.LEFT);
	}

	public void increment(){
		if(value < max) 
			value++;
	}

	public void decrement(){
		if(value > min)
			value--;
	}

	public int getValue(){
		return value;
	}
}
