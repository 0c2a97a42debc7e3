package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class loads the graphics for the game elements and displays them on
 * demand.
 */
public class GlyphSheet{
	/**
	 * Shared by all callers; drawGlyph needs one instance constructed first to load it.
	 */
	private static Image sheet;

	public GlyphSheet() throws IOException{
		sheet = Image.createImage("/elements.png");
	} //--- constructor

	/**
	 * Draws a glyph over the specified <code>Graphics</code> object should it
	 * be a representation in known glyph set.
	 * 
	 * @param g The <code>Graphics</code> object to print to.
	 * @param tile The code (character) of the tile to draw.
	 * @param x The x position to place the tile at.
	 * @param y The y position to place the tile at.
	 * @return Whether or not the tile was drawn.
	 */
	public static boolean drawGlyph(Graphics g, char tile, int x, int y){
		// The sheet is a grid of 16x16 cells. The first switch picks the column and the second the
		// row; for example, 'N' is column 0, row 2, so the sheet is drawn at (x, y-32).
		int tX = 0, tY = 0;

		switch(tile){
			case 'A':
			case 'P':
			case 'N':
			case 'o':
				tX = 0;
				break;

			case 'B':
			case 'p':
			case '1':
			case 's':
				tX = 1;
				break;

			case 'C':
			case 'n':
			case 'W':
			case 'f':
				tX = 2;
				break;

			case ' ':
			case 'm':
				tX = 3;
				break;

			default:
				// Unknown tiles are not drawn and return false.
				return false;
		}

		switch(tile){
			case 'A':
			case 'B':
			case 'C':
			case 'm':
				tY = 0;
				break;

			case 'o':
			case 's':
			case ' ':
			case 'f':
				tY = 1;
				break;

			case 'N':
			case 'p':
			case 'n':
				tY = 2;
				break;

			case 'P':
			case 'W':
			case '1':		
				tY = 3;
				break;

			default:
				return false;
		}

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		// Limits drawing to one cell so neighbouring glyphs don't bleed in; the caller's clip is
		// restored afterwards.
		g.clipRect(x, y, 16, 16);
		g.drawImage(sheet,x-tX*16,y-tY*16, Graphics.TOP|Graphics.LEFT);	
		g.setClip(clipX, clipY, clipW, clipH);

		return true;
	} //--- drawGlyph
}
