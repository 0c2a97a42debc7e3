/*
 * Counts down a time limit in wall-clock milliseconds. drawClock calls tick on every frame; tick
 * subtracts the time since lastTick from timeLeft and refreshes the GMT calendar whose minute and
 * second fields are drawn. When the elapsed time would take timeLeft below zero, timeUp is set and
 * the next draw pauses the clock. pause stops ticking, and resume restamps lastTick so that paused
 * time is not deducted.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

/**
 * Countdown timer that stores the remaining time as a Date, so the minute and second fields of a
 * GMT calendar give the display digits. 90000 ms shows 1:30.
 */
public class GameClock {
	private final Date timeLeft;
	private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	private long lastTick;
	private boolean paused;
	private boolean timeUp;

	public GameClock(long time) {
		this.timeLeft = new Date(time);
		this.calendar.setTime(this.timeLeft);
		this.lastTick = System.currentTimeMillis();
	}

	public void drawClock(Graphics graphics, int x, int y, DigitDisplay display) {
		if (this.timeUp)
			this.pause();
		else
			this.tick();
		graphics.setColor(0xFF0000);
		display.digits = 1;
		display.value = this.calendar.get(Calendar.MINUTE);
		display.draw(graphics, x, y);
		// With digitWidth 8 at x 88, the colon sits at 88 + 16 + 4 = 108 and the seconds start at
		// 112.
		int colonX = x + 2 * display.digitWidth + display.digitWidth / 2;
		int colonY = y + display.digitImage.getHeight() / 2;
		// Two 2-pixel dots are drawn, three pixels above and three pixels below the vertical
		// middle of the digit image.
		graphics.drawLine(colonX, colonY - 3, colonX, colonY - 2);
		graphics.drawLine(colonX, colonY + 3, colonX, colonY + 2);
		display.value = this.calendar.get(Calendar.SECOND);
		display.draw(graphics, x + 3 * display.digitWidth, y);
	}

	public long getTimeMillis() {
		return this.timeLeft.getTime();
	}

	public void tick() {
		if (this.paused)
			return;
		// If more time has passed than is left, timeLeft is not changed, so the display stays on
		// its last non-negative value.
		if (this.timeLeft.getTime() - (System.currentTimeMillis() - this.lastTick) < 0L)
			this.timeUp = true;
		else {
			this.timeLeft.setTime(this.timeLeft.getTime() - (System.currentTimeMillis() - this.lastTick));
			this.calendar.setTime(this.timeLeft);
			this.lastTick = System.currentTimeMillis();
		}
	}

	/**
	 * Restamping lastTick before unpausing keeps the paused interval out of the next tick.
	 */
	public void resume() {
		this.lastTick = System.currentTimeMillis();
		this.paused = false;
	}

	public void pause() {
		this.paused = true;
	}
}
