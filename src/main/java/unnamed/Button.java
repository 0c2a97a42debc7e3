/*
 * Draws a menu label as shadowed text centred on x, in bold and selectedColor when selected or
 * plain and normalColor otherwise. Buttons share static metrics, so a highlight bar has the width
 * of the widest label built so far. drawButton records the last position it was drawn at.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Button {
	/**
	 * Grows each time a wider bold label is measured and never shrinks, so every highlight bar is
	 * as wide as the widest label.
	 */
	public static int maxLabelWidth = 0;
	/**
	 * Set from the font size of the most recently constructed button, so the last one wins.
	 */
	public static int lineHeight = 0;
	public boolean selected;
	public String label;
	private boolean disabled = false;
	private int fontSize;
	public int selectedColor;
	public int normalColor;
	private int fillColor = 0xFFFFFFFF;
	public int x;
	public int y;

	public Button(String text, int selectedColor, int normalColor, int fontSize) {
		this.setup(text, selectedColor, normalColor, fontSize);
	}

	public Button() {
	}

	private void setup(String label, int selectedColor, int normalColor, int fontSize) {
		// The label is measured in the bold face that drawButton uses when the button is selected.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		Button.lineHeight = font.getHeight();
		int stringWidth = font.stringWidth(label);
		if (stringWidth > Button.maxLabelWidth)
			Button.maxLabelWidth = stringWidth;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;
		this.fontSize = fontSize;
		this.label = label;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void drawButton(Graphics graphics, int x, int y) {
		this.x = x;
		this.y = y;
		if (this.selected) {
			// -1 means no highlight background
			if (this.fillColor != -1) {
				graphics.setColor(this.fillColor);
				// The bar is centred on x to match the HCENTER text and starts one pixel above it.
				// With maxLabelWidth 40 and x 88 it spans 68 to 108, and arcs of lineHeight round
				// its ends.
				graphics.fillRoundRect(this.x - Button.maxLabelWidth / 2, this.y - 1, Button.maxLabelWidth, Button.lineHeight, Button.lineHeight, Button.lineHeight);
			}
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, this.fontSize));
			Button.drawShadowedText(graphics, this.label, this.x, this.y, this.selectedColor, Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.fontSize));
			Button.drawShadowedText(graphics, this.label, this.x, this.y, this.normalColor, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Draws black text one pixel right and one pixel down, then draws the text in color on top,
	 * and leaves the graphics color set to color.
	 */
	public static void drawShadowedText(Graphics graphics, String text, int x, int y, int color, int anchor) {
		graphics.setColor(0, 0, 0);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}
}
