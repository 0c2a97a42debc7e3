/*
 * Scrolls lines vertically by step pixels per draw. Direction 1 starts at the given height and
 * moves up; any other direction starts one block height above and moves down. Once past the end,
 * it stops moving and notifies the listener on every draw. Mode 2 draws six fixed control lines
 * instead of the given text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollText {
	public String [] lines;
	public int step;
	private int screenWidth;
	private int startY;
	public int direction;
	private MenuListener listener;
	public int offset;
	private int totalHeight;
	
	private int mode=0;
	

	public ScrollText(String [] text,int width,int height,int direction,int mode) {

		this.mode=mode;
		
		step=1;
		lines=text;
		screenWidth=width;
		startY=height;
		this.direction=direction;
		if(direction==1) offset=startY;
		else {
			offset=-(lines.length*Font.getDefaultFont().getHeight());
		}
		
		totalHeight=lines.length*Font.getDefaultFont().getHeight();
		
	}
	
	public void reset(){
		if(direction==1) offset=startY;
		else {
			offset=-(lines.length*Font.getDefaultFont().getHeight());
		}
		
	}
	public void setListener(MenuListener listener) {
		this.listener=listener;
	}
	public void draw(Graphics g) {
		int y=offset+g.getClipY();
		for(int i=0;i<lines.length;i++) {
			// In mode 2, the six fixed lines are drawn once for each entry in lines, at fixed
			// positions that ignore offset.
			switch(mode){
			case 2:
				g.drawString("中间键:引爆",88,1,Graphics.TOP|Graphics.HCENTER);
				g.drawString("方向键：上下左右",88, 20, Graphics.TOP|Graphics.HCENTER);
				g.drawString("数字键：2/8/4/6", 88, 39, Graphics.TOP|Graphics.HCENTER);
				g.drawString("分别上下左右移动", 88, 58, Graphics.TOP|Graphics.HCENTER);
				g.drawString("右软件:确定", 88, 77, Graphics.TOP|Graphics.HCENTER);
				g.drawString("左软件:取消", 88, 96, Graphics.TOP|Graphics.HCENTER);
				break;
			default:
				g.drawString(lines[i], screenWidth/2, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			y+=Font.getDefaultFont().getHeight();
		}
		// 滚动到尽头时通知监听器, 否则继续滚动
		if(direction==1) {
			// For example, 3 lines of 16 pixels give totalHeight 48, so upward scrolling ends once
			// offset falls below -48.
			if(offset<-totalHeight && listener!=null) listener.onMenuSelect(this);
			else offset-=step;
		}
		else {
			if(offset>0 && listener!=null) listener.onMenuSelect(this);
			else offset+=step;
		}
	}
}
