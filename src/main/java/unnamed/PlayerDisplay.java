/*
 * Draws one 47 by 42 cell of a sprite sheet at (9,4), but only while dirty is set. setFrame marks
 * it dirty when the frame changes and reset does so unconditionally, so each change is drawn once.
 * Frame ids 0..8 map to sheet cells; any other id draws cell (0,0).
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerDisplay {
	public int frame = 0;
	/** 图象文件 */
	public Image image;
	/** 是否需要重画图象*/
	public boolean dirty = true;
	
	/** 构造函数*/
	public PlayerDisplay() throws IOException {
		image = Image.createImage("/playerdisplay.png");
	}

	public void draw(Graphics g) {
		drawFrame(g, dirty );
	}
	
	/** 画相应的图像帧 */
	private void drawFrame( Graphics g, boolean forceUpdate ){
		if( forceUpdate==false ) return;

		int gridX=0, gridY=0;
		// For example, frame 6 selects column 1, row 1: the sheet is drawn at (9-47, 4-42) =
		// (-38,-38), so its cell at (47,42) lands in the clip at (9,4).
		switch(frame) {
		case 0:
			gridX=0; gridY=0; break;
		case 1:
			gridX=0; gridY=1; break;
		case 2:
			gridX=0; gridY=2; break;
		case 3:
			gridX=0; gridY=3; break;
		case 4:
			gridX=0; gridY=4; break;
		case 5:
			gridX=0; gridY=5; break;
		case 6:
			gridX=1; gridY=1; break;
		case 7:
			gridX=1; gridY=0; break;
		case 8:
			gridX=1; gridY=2; break;
		}

		
		// ===================== 剪裁 ========================
		int cx = g.getClipX();
		// The clip is saved so it can be restored after drawing through the narrowed rectangle.
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect( 9, 4, 47, 42 );
		
		// ================== 开始绘制 =======================
		g.drawImage( image, 9-gridX*47, 4-gridY*42, Graphics.TOP | Graphics.LEFT );
		
		// ================== 重置剪裁 =======================
		g.setClip( cx, cy, cw, ch );
		
		// ==================== 重绘毕 =======================
		dirty = false;
	}
	
	public void reset() {
		dirty = true;
		frame = 0;
	}

	public void setFrame(int frameId) {
		if( frame != frameId ){
			frame = frameId;
			dirty = true;
		}
	}		
}
