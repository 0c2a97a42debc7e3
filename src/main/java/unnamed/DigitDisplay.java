/*
 * Draws an integer as fixed-width digit glyphs cut from one strip image holding ten glyphs side by
 * side, clipping each glyph out by shifting the strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitDisplay
{
	public int value, digits, digitWidth;
	public Image digitImage;

	public DigitDisplay(Image image, int digits, int value){
		this.digitImage = image;
		this.digits = digits;
		this.digitWidth = image.getWidth() / 10;
		this.value = value;
	} //--- constructor

	public void draw(Graphics g, int x, int y)
	{
		StringBuffer b = new StringBuffer(Integer.toString(value));

		// Pads to digits+1 characters, so digits=3 and value 42 draw "0042"; a longer number is
		// not padded, and only its first digits+1 characters are drawn.
		while( b.length() <= digits ) 
			b.insert(0, "0");

		for( int i=0; i <= digits; i++ ){
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();

			g.clipRect(x, y, digitWidth, digitImage.getHeight());

			// Shifting the strip left by num glyphs puts that digit's glyph inside the clip.
			int num = b.charAt(i) - '0';

			g.drawImage(
				digitImage, 
				x-num*digitWidth,
				y, 
				Graphics.TOP | Graphics.LEFT
			);

			g.setClip(clipX, clipY, clipW, clipH);

			x += digitWidth;
		}
	}
} //--- DigitDisplay
