/*
 * Static HUD and sound helpers tied to the most recently constructed Hud. The constructor loads
 * the digit sprite and seven MMAPI players, each set to play once. Title music follows
 * MenuCanvas.soundOn and the other sounds follow effectsOn; all except the explosion deallocate
 * the player before starting it. Drawing puts the clock, target count and three life slots at
 * fixed screen positions, and message screens share an id card image that is loaded on demand and
 * released after each one.
 */
package unnamed;

import bomba.Bomba;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Hud extends ExtraScreen {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Seven lines of the small plain font.
	 */
	public static final int hudHeight = font.getHeight() * 7;
	public static Image idCard;
	private static int idCardX;
	private static int idCardY;
	private static Player explosionSound;
	private static Player titleMusic;
	private static Player teleportSound;
	private static Player lostMusic;
	private static Player gameOverMusic;
	private static Player startMusic;
	private static Player winMusic;
	private static DigitDisplay digitSprite;
	public static Hud canvas;

	public Hud() {
		Hud.canvas = this;
		try {
			Image image = Image.createImage("/segment.png");
			Hud.digitSprite = new DigitDisplay(image, 4, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A sound that fails to load stays null, and playSound and stopTitleMusic skip it.
		Hud.explosionSound = this.loadPlayer("explo.amr", "audio/amr", 1);
		Hud.titleMusic = this.loadPlayer("titel.mid", "audio/midi", 1);
		Hud.teleportSound = this.loadPlayer("teleport.mid", "audio/midi", 1);
		Hud.lostMusic = this.loadPlayer("lost.mid", "audio/midi", 1);
		Hud.gameOverMusic = this.loadPlayer("gameOver.mid", "audio/midi", 1);
		Hud.startMusic = this.loadPlayer("start.mid", "audio/midi", 1);
		Hud.winMusic = this.loadPlayer("win.mid", "audio/midi", 1);
	}

	/**
	 * Opens the resource from the jar root with the given MIME type and loop count. Any failure is
	 * printed and returns null.
	 */
	private Player loadPlayer(String fileName, String mimeType, int loops) {
		try {
			Player player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + fileName), mimeType);
			player.setLoopCount(loops);
			return player;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A MediaException is printed and that sound is skipped.
	 */
	private static void playSound(Player player, boolean deallocateFirst) {
		if (player == null)
			return;
		try {
			if (deallocateFirst)
				player.deallocate();
			player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public static void playLostMusic() {
		if (MenuCanvas.effectsOn)
			Hud.playSound(Hud.lostMusic, true);
	}

	public static void playGameOverMusic() {
		if (MenuCanvas.effectsOn)
			Hud.playSound(Hud.gameOverMusic, true);
	}

	public static void playWinMusic() {
		if (MenuCanvas.effectsOn)
			Hud.playSound(Hud.winMusic, true);
	}

	public static void playStartMusic() {
		if (MenuCanvas.effectsOn)
			Hud.playSound(Hud.startMusic, true);
	}

	public static void playTeleportSound() {
		if (MenuCanvas.effectsOn)
			Hud.playSound(Hud.teleportSound, true);
	}

	public static void playExplosion() {
		if (MenuCanvas.effectsOn)
			Hud.playSound(Hud.explosionSound, false);
	}

	public static void playTitleMusic() {
		if (MenuCanvas.soundOn)
			Hud.playSound(Hud.titleMusic, true);
	}

	/**
	 * Deallocates the player whatever the sound setting is.
	 */
	public static void stopTitleMusic() {
		if (Hud.titleMusic != null)
			Hud.titleMusic.deallocate();
	}

	public static void drawClock(Graphics graphics, GameClock clock) {
		// The clock and the target count both draw through the shared digitSprite, and each call
		// overwrites its digits and value.
		clock.drawClock(graphics, 88, 28, Hud.digitSprite);
	}

	public static void drawTargetCount(Graphics graphics, int count) {
		Hud.digitSprite.digits = 1;
		Hud.digitSprite.value = count;
		Hud.digitSprite.draw(graphics, 88, 8);
	}

	/**
	 * Three 16-pixel slots are placed 17 pixels apart from x 115. With 2 lives, hero frames are
	 * drawn at 115 and 132 and 149 is filled with 0xD9DBEE.
	 */
	public static void drawLives(Graphics graphics, int lives, PlayerSprite hero) {
		int x = 115;
		int y = 6;
		for (int index = 0; index < 3; index++) {
			if (index < lives)
				hero.drawFrame(graphics, x, y, 0, 5);
			else {
				graphics.setColor(0xD9DBEE);
				graphics.fillRect(x, y, 16, 16);
			}
			x += 17;
		}
	}

	/**
	 * The message is centred 60 pixels right of the card's corner at a baseline 73 pixels down,
	 * and the white prompt is drawn at (88,72).
	 */
	public static void drawMessage(Graphics graphics, String message) {
		Hud.drawIdCardBackground(graphics);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		graphics.drawString(message, Hud.idCardX + 60, Hud.idCardY + 73, Graphics.BASELINE | Graphics.HCENTER);
		graphics.setColor(0xFFFFFF);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawString("\u6309\u4efb\u610f\u952e", 88, 72, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Each message screen is painted once before waiting for a key, so the card is freed right
	 * after drawing.
	 */
	public static void drawLifeLost(Graphics graphics) {
		Hud.drawMessage(graphics, "\u635f\u5931\u751f\u547d!");
		Hud.idCard = null;
		Hud.collectGarbage();
	}

	public static void drawGameOver(Graphics graphics) {
		Hud.drawMessage(graphics, "\u6e38\u620f\u7ed3\u675f!");
		Hud.idCard = null;
		Hud.collectGarbage();
	}

	public static void drawNextLevel(Graphics graphics) {
		Hud.drawMessage(graphics, "\u4e0b\u4e00\u5173 " + (Bomba.levelData.getLevel() + 1));
		Hud.idCard = null;
		Hud.collectGarbage();
	}

	public static void drawStats(Graphics graphics, int bonus, int time, int score) {
		Hud.drawIdCardBackground(graphics);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		graphics.drawString("\u5956\u52b1: " + bonus, Hud.idCardX + 45, Hud.idCardY + 28, Graphics.BASELINE | Graphics.LEFT);
		graphics.drawString("\u65f6\u95f4: " + time, Hud.idCardX + 45, Hud.idCardY + 42, Graphics.BASELINE | Graphics.LEFT);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		graphics.drawString("\u6210\u7ee9: " + score, Hud.idCardX + 60, Hud.idCardY + 73, Graphics.BASELINE | Graphics.HCENTER);
		// Counting has finished, so free the card image and prompt for a key
		if (bonus == 0 && time == 0) {
			Hud.idCard = null;
			Hud.collectGarbage();
			graphics.setColor(0xFFFFFF);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.drawString("\u6309\u4efb\u610f\u952e", 88, 72, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Clears the square to black and centres the card below a gap one small bold line high. A
	 * 100x80 card with line height 14 lands at x 38 and y 70+14+17 = 101. A load failure is
	 * printed and leaves the card undrawn.
	 */
	private static void drawIdCardBackground(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(24, 70, 128, 128);
		try {
			if (Hud.idCard == null)
				Hud.idCard = Image.createImage("/idcard.png");
			int height = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
			Hud.idCardX = 24 + (128 - Hud.idCard.getWidth()) / 2;
			Hud.idCardY = 70 + height + (128 - height - Hud.idCard.getHeight()) / 2;
			graphics.drawImage(Hud.idCard, Hud.idCardX, Hud.idCardY, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void collectGarbage() {
		System.gc();
	}
}
