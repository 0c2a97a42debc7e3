/*
 * Runs one play session. The run loop repaints about every 25 ms, and paint uses a numeric state
 * to play a frame, run dialogs, count up the bonus or show message and farewell screens. Key
 * handlers set pendingDir and keyHeld, which updatePlayer reads whenever no tile step is in
 * progress; tryMove starts a 16-pixel step, and moveX and moveY either scroll the board or shift
 * the sprite and commit the tile move at the end. Tiles under the hero can halt, push, bounce or
 * teleport him, or mark a target that fires halfway through the next step. FillBar dialogs report
 * back through onFinished and the pause menu through onButtonPressed, and each advances state.
 */
package unnamed;

import bomba.Bomba;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseScreen implements CompletionListener, ButtonListener {
	/**
	 * Makes the next resetLevel load bg.png. It is cleared only after a successful load, so a
	 * failed load is retried on the following reset.
	 */
	public static boolean loadingImages;
	public final PlayerSprite hero = new PlayerSprite(this);
	private FillBar dialog;
	private Image background;
	private final PlayerDisplay playerDisplay = new PlayerDisplay();
	private final Carousel menu;
	private final Button continueButton = new Button("\u7ee7\u7eed", 0xFFFF00, 0x555555, Font.SIZE_LARGE);
	private final Button exitButton = new Button("\u9000\u51fa", 0xFFFF00, 0x555555, Font.SIZE_LARGE);
	private Board level;
	private GameClock clock;
	/**
	 * True while a target tile at selectX/selectY is marked; advanceStep fires it halfway through
	 * the next step.
	 */
	private boolean selecting;
	/**
	 * Drives paint and the key handlers. The values are: 1 entering play, 2 playing, 3 shut down,
	 * 4 pause menu. 5, 11 and 16 run the stage-clear, game-over and teleport dialogs. 10, 14 and
	 * 17 run the reversed dialog after a new level, a lost life or a teleport. 6 is the bonus
	 * count, 8 the next-level message and 12 the life message. 7, 9 and 13 wait for a key, and 15
	 * is the farewell screen.
	 */
	private int state;
	private int selectX;
	private int selectY;
	/**
	 * Pixels left in the current tile step; at 0 the hero stands on a tile and updatePlayer may
	 * act.
	 */
	private int stepsLeft;
	private int score;
	/**
	 * Tile bounds inside which the board scrolls instead of the sprite. resetLevel sets them 3
	 * tiles from the left and top edges and 6 from the right and bottom, so a map 20 wide gives
	 * minX 3 and maxX 14.
	 */
	private int minX;
	private int bonus;
	private int lives;
	private int dy;
	private int levelIndex;
	private int timeBonus;
	/**
	 * Request for the next idle frame: a direction game action, FIRE for selection, 0 to stop, or
	 * -1 for none.
	 */
	private int pendingDir;
	/**
	 * True while a direction key is down. When it is false, advanceStep sets pendingDir to 0 so
	 * the hero stops after the current tile.
	 */
	private boolean keyHeld;
	private int dx;
	private int maxX;
	private int minY;
	private int maxY;
	/**
	 * Values last drawn to the HUD. resetLevel sets them to 0, so any nonzero count is drawn again
	 * after a reset.
	 */
	private int shownTargetCount;
	private int shownLives;

	public GameScreen(int levelIndex, int score, int lives) throws Exception {
		// Makes the first resetLevel load the background image.
		GameScreen.loadingImages = true;
		this.level = new Board(this);
		Bomba.effectRenderer = new EffectRenderer();
		this.score = score;
		this.lives = lives;
		this.levelIndex = levelIndex;
		if (Bomba.isWideLayout())
			this.menu = new Carousel(12, 104);
		else
			this.menu = new Carousel(134);
		this.menu.addItem(this.continueButton);
		this.menu.addItem(this.exitButton);
		// Items the carousel activates come back through onButtonPressed.
		this.menu.setSelectionListener(this);
		this.resetLevel();
	}

	private void loadBackground() {
		try {
			this.background = Image.createImage("/bg.png");
			GameScreen.loadingImages = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetLevel() {
		if (GameScreen.loadingImages)
			this.loadBackground();
		this.state = 1;
		this.pendingDir = -1;
		this.keyHeld = false;
		this.selecting = false;
		this.dx = 0;
		this.dy = 0;
		this.stepsLeft = 0;
		this.bonus = 0;
		this.shownTargetCount = 0;
		this.shownLives = 0;
		// Indices beyond the table length wrap by modulo, so 12 with 10 entries gives 2; an index
		// equal to the length is kept.
		if (this.levelIndex > LevelData.scores.length)
			this.levelIndex %= LevelData.scores.length;
		this.level.loadLevel(this.levelIndex);
		// levelData is given the index one lower than loadLevel.
		Bomba.levelData.setLevel(this.levelIndex - 1);
		this.hero.reset();
		this.level.centerView(Bomba.levelData.getPlayerX(), Bomba.levelData.getPlayerY(), this.hero);
		this.level.redrawAll();
		this.minX = 3;
		this.maxX = Bomba.levelData.getMapWidth() - this.minX - 3;
		this.minY = 3;
		this.maxY = Bomba.levelData.getMapHeight() - this.minY - 3;
		// Each attempt gets a new clock at the level's full time limit.
		this.clock = new GameClock(Bomba.levelData.getTimeLimit());
		this.clock.resume();
		this.menu.setActive(false);
		this.playerDisplay.reset();
	}

	private void shutdownGame() {
		// Saves progress first, then delays the switch to the menu by two seconds while the last
		// painted frame stays on screen.
		Bomba.saveState(this.score, this.lives);
		GameScreen.sleep(2000L);
		// Clears image references so that the System.gc call below can reclaim them.
		PlayerSprite.sprite = null;
		this.level.layers = null;
		this.level.graphics = null;
		this.level.image = null;
		this.playerDisplay.image = null;
		Bomba.effectRenderer.releaseImages();
		System.gc();
		Hud.playTitleMusic();
		Bomba.showMenu();
		// run keeps looping only while this.thread is the running thread.
		this.stopThread();
		Bomba.gameScreen = null;
	}

	/**
	 * Accepts both signs of each raw code as well as the KEY_NUM keys. The first group activates
	 * the selected item, 5 and 6 select the next item, and 2 and 4 the previous one.
	 */
	private void handleMenuKey(int keyCode) {
		switch (keyCode) {
		case -22:
		case -20:
		case 20:
		case 22:
		case KEY_NUM5:
			this.menu.notifyListener();
			break;
		case -5:
		case 5:
		case KEY_NUM6:
			this.menu.selectNext();
			this.repaint();
			break;
		case -2:
		case 2:
		case KEY_NUM4:
			this.menu.selectPrevious();
			this.repaint();
			break;
		}
	}

	/**
	 * Clears all motion and any request, and asks for idle frame 0, which showPlayerFrame replaces
	 * with frame 2 while the board has pending work.
	 */
	private void stopMoving() {
		this.dy = 0;
		this.dx = 0;
		this.pendingDir = -1;
		this.hero.setState(5);
		this.setHeroAnim(5);
		this.showPlayerFrame(0);
	}

	private void updatePlayer() {
		// Only react to the tile once the current step animation has finished
		if (this.stepsLeft > 0)
			return;
		// Acts only on a whole tile. Tiles that halt, push, bounce or teleport return here; the
		// rest fall through to the key request.
		switch (this.level.getTile(this.hero.tileX, this.hero.tileY)) {
		// These tiles halt the hero, and pending key requests are not read while he stands on one.
		case ' ':
		case '-':
		case '!':
		case '#':
		case '*':
		case '+':
			this.dx = 0;
			this.dy = 0;
			this.hero.setState(5);
			this.setHeroAnim(4);
			return;
		// 'd', 'l', 'r' and 'u' push the hero one tile down, left, right or up in state 7,
		// ignoring keys; tryMove handles a blocked push.
		case 'd':
			this.hero.setState(7);
			if (this.tryMove(0, 1)) {
				this.setHeroAnim(2);
				this.showPlayerFrame(7);
			}
			return;
		case 'l':
			this.hero.setState(7);
			if (this.tryMove(-1, 0)) {
				this.setHeroAnim(3);
				this.showPlayerFrame(7);
			}
			return;
		// 'm' marks the current tile, and the key request below is still handled.
		case 'm':
			this.selectX = this.hero.tileX;
			this.selectY = this.hero.tileY;
			this.selecting = true;
			break;
		// 'o' repeats the current dx/dy in state 6, so a blocking tile makes tryMove reverse the
		// hero instead of stopping him.
		case 'o':
			this.hero.setState(6);
			if (this.tryMove(this.dx, this.dy))
				this.showPlayerFrame(6);
			return;
		case 'r':
			this.hero.setState(7);
			if (this.tryMove(1, 0)) {
				this.setHeroAnim(1);
				this.showPlayerFrame(7);
			}
			return;
		// findStart sets moved after a teleport, so the destination 't' does not fire again at
		// once.
		case 't':
			if (!this.hero.moved) {
				Hud.playTeleportSound();
				this.state = 16;
				this.showPlayerFrame(4);
				this.showDialog(0xFF);
				return;
			}
			break;
		case 'u':
			this.hero.setState(7);
			if (this.tryMove(0, -1)) {
				this.setHeroAnim(0);
				this.showPlayerFrame(7);
			}
			return;
		default:
			this.hero.setState(5);
			break;
		}
		switch (this.pendingDir) {
		case 0:
			this.stopMoving();
			return;
		case UP:
			if (this.tryMove(0, -1)) {
				this.setHeroAnim(0);
				this.showPlayerFrame(1);
			}
			return;
		case LEFT:
			if (this.tryMove(-1, 0)) {
				this.setHeroAnim(3);
				this.showPlayerFrame(1);
			}
			return;
		case RIGHT:
			if (this.tryMove(1, 0)) {
				this.setHeroAnim(1);
				this.showPlayerFrame(1);
			}
			return;
		case DOWN:
			if (this.tryMove(0, 1)) {
				this.setHeroAnim(2);
				this.showPlayerFrame(1);
			}
			return;
		// FIRE is set only by keyReleased on 'A', 'B' or 'C' tiles. It toggles selecting at the
		// hero's tile and is consumed by resetting pendingDir to -1.
		case FIRE:
			this.hero.setState(5);
			this.setHeroAnim(5);
			this.selecting = !this.selecting;
			if (this.selecting) {
				this.showPlayerFrame(5);
				this.selectX = this.hero.tileX;
				this.selectY = this.hero.tileY;
			} else {
				this.showPlayerFrame(0);
			}
			this.pendingDir = -1;
			return;
		default:
			// With no request pending, frame 2 reverts to frame 0 once the board has no pending
			// work.
			if (this.playerDisplay.frame == 2 && this.level.getPendingCount() == 0)
				this.showPlayerFrame(0);
			return;
		}
	}

	private void advanceStep() {
		if (this.stepsLeft <= 0)
			return;
		// At 8 pixels left, halfway through a 16-pixel step, tileX/tileY still hold the tile being
		// left. At that point a marked target fires, or else a '1' tile there becomes '-'.
		if (this.stepsLeft == 8) {
			if (this.selecting) {
				this.level.triggerTile(this.selectX, this.selectY);
				this.showPlayerFrame(2);
				this.selecting = false;
			} else if (this.level.getTile(this.hero.tileX, this.hero.tileY) == '1')
				this.level.placeTile(this.hero.tileX, this.hero.tileY, '-');
		}
		this.stepMove();
		// A released key turns the request into 0, so updatePlayer stops the hero when this step
		// ends.
		if (!this.keyHeld)
			this.pendingDir = 0;
	}

	private boolean tryMove(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
		// 'N', 'P', 'W' and 'n' block the destination.
		switch (this.level.getTile(this.hero.tileX + this.dx, this.hero.tileY + this.dy)) {
		case 'N':
		case 'P':
		case 'W':
		case 'n':
			// A blocked push in state 7 turns the hero's tile into '-' and cancels the move.
			if (this.hero.getState() == 7) {
				this.dx = 0;
				this.dy = 0;
				this.level.placeTile(this.hero.tileX, this.hero.tileY, '-');
				this.setHeroAnim(4);
				return false;
			}
			// In state 6 the direction reverses and true is returned without starting a step, so
			// the next idle frame tries the reversed direction.
			if (this.hero.getState() == 6) {
				this.dx = -this.dx;
				this.dy = -this.dy;
				this.hero.turnDirection();
				return true;
			}
			this.stopMoving();
			return false;
		default:
			// A tile step is animated over 16 pixels
			this.stepsLeft = 16;
			// advanceStep also runs in the same paint, so the first frame of a step moves two
			// pixels (16 to 15 here, then 14).
			this.stepMove();
			return true;
		}
	}

	private void setHeroAnim(int direction) {
		this.hero.setDirection(direction);
	}

	/**
	 * Frames 0, 1, 2, 4, 6 and 7 give way to frame 2 while the board has pending work. Frames 3, 5
	 * and 8 always show. Other values are ignored.
	 */
	private void showPlayerFrame(int frame) {
		switch (frame) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 6:
		case 7:
			if (this.level.getPendingCount() > 0) {
				this.playerDisplay.setFrame(2);
				return;
			}
			break;
		case 3:
		case 5:
		case 8:
			break;
		default:
			return;
		}
		this.playerDisplay.setFrame(frame);
	}

	private void stepMove() {
		this.moveX();
		this.moveY();
	}

	private void moveX() {
		if (this.dx == 0)
			return;
		// offset is 0 for dx 1 and 1 for dx -1, which moves the scroll bounds one tile right for
		// leftward steps.
		int offset = (1 - this.dx) / 2;
		// Move the sprite itself near the map edges or when the board cannot scroll
		if (this.hero.tileX < this.minX + offset || this.hero.tileX > this.maxX + offset
				|| !this.level.scrollX(this.dx))
			this.hero.addPixelX(this.dx);
		// dx is 1 or -1, so each call takes one pixel; at zero the hero's tile moves by the sign
		// of dx.
		this.stepsLeft -= Math.abs(this.dx);
		if (this.stepsLeft == 0)
			this.hero.move(this.dx / Math.abs(this.dx), 0);
	}

	/**
	 * Does the same as moveX for the vertical axis.
	 */
	private void moveY() {
		if (this.dy == 0)
			return;
		int offset = (1 - this.dy) / 2;
		// Move the sprite itself near the map edges or when the board cannot scroll
		if (this.hero.tileY < this.minY + offset || this.hero.tileY > this.maxY + offset
				|| !this.level.scrollY(this.dy))
			this.hero.addPixelY(this.dy);
		this.stepsLeft -= Math.abs(this.dy);
		if (this.stepsLeft == 0)
			this.hero.move(0, this.dy / Math.abs(this.dy));
	}

	/**
	 * Scans rows from the top, left to right, for the first 't' tile that is not the hero's and
	 * moves the hero and view there. If no such tile exists, nothing changes.
	 */
	private void findStart() {
		int mapHeight = Bomba.levelData.getMapHeight();
		int mapWidth = Bomba.levelData.getMapWidth();
		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {
				if (this.level.getTile(x, y) != 't' || (x == this.hero.tileX && y == this.hero.tileY))
					continue;
				this.level.centerView(x, y, this.hero);
				this.hero.setTilePos(x, y);
				this.hero.moved = true;
				this.level.redrawAll();
				return;
			}
		}
	}

	/**
	 * Negative durations return at once, so an overrunning frame in run is not delayed further.
	 */
	public static void sleep(long millis) {
		if (millis < 0L)
			return;
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each dialog is a FillBar over the 128-pixel square at (24,70), the same rectangle paint
	 * clips it to, and it reports back through onFinished.
	 */
	private void showDialog(int color) {
		this.dialog = new FillBar(24, 70, 128, 128, 4, 4, color);
		this.dialog.step = 5;
		this.dialog.setListener(this);
	}

	/**
	 * Pausing the clock here freezes the time left, which onFinished turns into the time bonus.
	 */
	public void showStageClear() {
		this.state = 5;
		this.showPlayerFrame(8);
		this.showDialog(0xFF00);
		this.clock.pause();
	}

	public void showGameOver() {
		this.state = 11;
		this.showPlayerFrame(3);
		this.showDialog(0xFF0000);
		this.clock.pause();
	}

	public void paint(Graphics graphics) {
		// After shutdownGame clears the sprite, nothing is drawn.
		if (PlayerSprite.sprite == null)
			return;
		graphics = this.clipToScreen(graphics);
		switch (this.state) {
		case 1:
			// The background is drawn once on entering play and then dropped so it can be
			// reclaimed.
			if (this.background != null) {
				graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				this.background = null;
				Hud.collectGarbage();
			}
			// Falls through, so the entering frame also runs a play frame.
			this.state = 2;
		case 2:
			// The player acts on a finished step before the next pixel moves, and then the board
			// and hero are drawn at the new position.
			this.updatePlayer();
			this.advanceStep();
			this.level.render(graphics);
			this.hero.draw(graphics);
			Hud.drawClock(graphics, this.clock);
			int targetCount = this.level.getTargetCount();
			// The target count and lives are redrawn only when they change.
			if (targetCount != this.shownTargetCount) {
				this.shownTargetCount = targetCount;
				Hud.drawTargetCount(graphics, targetCount);
			}
			if (this.lives != this.shownLives) {
				this.shownLives = this.lives;
				Hud.drawLives(graphics, this.lives, this.hero);
			}
			break;
		case 4:
			if (this.menu.isActive()) {
				this.level.paintBoard(graphics);
				this.hero.draw(graphics);
				this.menu.paint(graphics, 88);
			}
			break;
		// Reversed dialogs draw the background and board first, then fall through to the shared
		// dialog drawing.
		case 10:
		case 14:
		case 17:
			if (this.background != null) {
				graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				this.background = null;
				Hud.collectGarbage();
			}
			this.level.paintBoard(graphics);
		case 5:
		case 11:
		case 16:
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			// The clip is saved and restored so the overlay and player display below draw
			// unclipped.
			graphics.clipRect(24, 70, 128, 128);
			this.dialog.draw(graphics);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			break;
		// Adds the level bonus, then the time bonus, to the score one point per frame. With bonus
		// 2 and time 1 the frames show (2,1), (1,1), (0,1) and (0,0), and the last moves to state
		// 7.
		case 6:
			Hud.drawStats(graphics, this.bonus, this.timeBonus, this.score);
			if (this.bonus > 0) {
				this.bonus--;
				this.score++;
				break;
			} else if (this.timeBonus > 0) {
				this.timeBonus--;
				this.score++;
				break;
			}
			this.state = 7;
			break;
		// Shows the next-level message once, then waits for a key in state 9.
		case 8:
			Hud.drawNextLevel(graphics);
			this.state = 9;
			break;
		// Redraws the HUD and the life-lost or game-over message once, then waits for a key in
		// state 13.
		case 12:
			Hud.drawLives(graphics, this.lives, this.hero);
			Hud.drawClock(graphics, this.clock);
			Hud.drawTargetCount(graphics, this.level.getTargetCount());
			if (this.lives == 0)
				Hud.drawGameOver(graphics);
			else
				Hud.drawLifeLost(graphics);
			this.state = 13;
			break;
		// Blacks out the full 176x220 screen on wide layouts or the 128-pixel square otherwise,
		// and draws teaser.png with text. In the narrow layout the image is raised one font height
		// above the text. State 3 then makes run shut down.
		case 15:
			graphics.setColor(0);
			if (Bomba.isWideLayout())
				graphics.fillRect(0, 0, 176, 220);
			else
				graphics.fillRect(24, 70, 128, 128);
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			int baseY = 128 - font.getHeight();
			try {
				Image image = Image.createImage("/teaser.png");
				int imageY = baseY - image.getHeight();
				graphics.setColor(0xFF0000);
				graphics.setFont(font);
				if (Bomba.isWideLayout()) {
					graphics.drawImage(image, 88, 220, Graphics.BOTTOM | Graphics.HCENTER);
					graphics.drawString("\u518d\u89c1", 88, 220 - image.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					graphics.drawImage(image, 88, 198 - font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
					graphics.drawString("\u518d\u89c1", 88, 198, Graphics.BOTTOM | Graphics.HCENTER);
				}
				image = null;
				Hud.collectGarbage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.state = 3;
			break;
		}
		// Drawn after every state, including those with no case.
		this.playerDisplay.draw(graphics);
		this.paintOverlay(graphics);
	}

	public void keyReleased(int keyCode) {
		switch (this.state) {
		case 2:
			// Raw 21 of either sign pauses play: it opens the menu, pauses the clock, stops the
			// thread and requests one paint to show the menu.
			if (keyCode == -21 || keyCode == 21) {
				this.state = 4;
				this.pendingDir = 0;
				this.keyHeld = false;
				this.menu.setActive(true);
				this.clock.pause();
				this.stopThread();
				this.repaint();
				return;
			}
			// Raw 22 of either sign moves to the menu, selects the next item and activates it at
			// once.
			if (keyCode == -22 || keyCode == 22) {
				this.state = 4;
				this.menu.selectNext();
				this.menu.notifyListener();
			}
			// Direction 4 is what setHeroAnim(4) sets on halting tiles and blocked pushes; in that
			// case a release is ignored and keyHeld stays set.
			if (this.hero.getDirection() == 4)
				break;
			this.keyHeld = false;
			// FIRE counts only on 'A', 'B' or 'C' tiles and is carried out by updatePlayer.
			if (this.getGameAction(keyCode) == FIRE && this.level != null && this.hero != null) {
				switch (this.level.getTile(this.hero.tileX, this.hero.tileY)) {
				case 'A':
				case 'B':
				case 'C':
					this.pendingDir = FIRE;
					break;
				}
			}
			break;
		case 7:
			this.state = 8;
			break;
		// resetLevel sets state 1, so the forced paint draws the new background and board before
		// the dialog reverses over them in state 10.
		case 9:
			this.levelIndex++;
			// Wide layouts reload the background on every reset.
			if (Bomba.isWideLayout())
				GameScreen.loadingImages = true;
			this.resetLevel();
			this.repaint();
			this.serviceRepaints();
			this.dialog.reverseDirection();
			this.state = 10;
			break;
		// With no lives left, the farewell screen follows. Otherwise the same level restarts as in
		// state 9 but ends in state 14.
		case 13:
			if (this.lives == 0) {
				this.state = 15;
			} else {
				if (Bomba.isWideLayout())
					GameScreen.loadingImages = true;
				this.resetLevel();
				this.repaint();
				this.serviceRepaints();
				this.dialog.reverseDirection();
				this.state = 14;
			}
			break;
		case 4:
			if (this.menu.isActive())
				this.handleMenuKey(keyCode);
			break;
		}
	}

	public void keyPressed(int keyCode) {
		// Raw 22 is handled only on release.
		if (keyCode == -22 || keyCode == 22)
			return;
		// Only directions are taken on press; FIRE is read on release.
		if (this.state == 2 && this.hero.getDirection() != 4) {
			int gameAction = this.getGameAction(keyCode);
			switch (gameAction) {
			case UP:
			case LEFT:
			case RIGHT:
			case DOWN:
				this.pendingDir = gameAction;
				this.keyHeld = true;
			}
		}
	}

	public void run() {
		Thread thread = Thread.currentThread();
		while (this.thread == thread) {
			if (this.state != 3) {
				long time = System.currentTimeMillis();
				this.repaint();
				// Aim for a frame every 25 ms
				GameScreen.sleep(25 - (System.currentTimeMillis() - time));
			} else {
				// Once state is 3, shutdownGame saves and returns to the menu.
				this.shutdownGame();
			}
		}
	}

	public void onButtonPressed(Button button) {
		// Continue resumes play and restarts the thread, and resume restamps the clock so the
		// pause is not counted. Exit goes to the farewell screen in state 15.
		if (button == this.continueButton) {
			this.state = 2;
			this.tick();
			this.menu.setActive(false);
			this.startThread();
			this.clock.resume();
		} else if (button == this.exitButton) {
			this.state = 15;
			this.menu.setActive(false);
			this.repaint();
			this.startThread();
		}
	}

	public void onFinished(FillBar fillBar) {
		switch (this.state) {
		case 5:
			Hud.playWinMusic();
			// The bonus is the level's score value and the time bonus is whole seconds left, so
			// 42500 ms gives 42; levelData moves on before the count starts.
			this.bonus = Bomba.levelData.getScore();
			this.timeBonus = (int) (this.clock.getTimeMillis() / 1000L);
			Bomba.levelData.nextLevel();
			this.state = 6;
			this.hero.reset();
			break;
		// When a reversed dialog ends, start music plays and play is entered again through state
		// 1.
		case 10:
		case 14:
			Hud.playStartMusic();
			this.state = 1;
			this.dialog = null;
			break;
		case 11:
			this.state = 12;
			// Lives drop only when the game-over dialog ends, and the music chosen depends on
			// whether any lives remain.
			if (--this.lives <= 0)
				Hud.playGameOverMusic();
			else
				Hud.playLostMusic();
			break;
		// Halfway through the teleport the hero moves to the other 't' tile, and the dialog
		// reverses into state 17.
		case 16:
			this.findStart();
			this.dialog.reverseDirection();
			this.state = 17;
			break;
		case 17:
			this.state = 2;
			this.dialog = null;
			// After a teleport the hero stops unless a direction key is still held.
			if (!this.keyHeld)
				this.pendingDir = 0;
			break;
		}
	}

	public void hideNotify() {
	}

	/**
	 * Being shown again during play sets state 3, which makes run shut the session down.
	 */
	public void showNotify() {
		if (this.state == 2)
			this.state = 3;
	}
}
