package unnamed;

import bomba.Bomba;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The buffer holds 9x9 tiles of 16 px (144 px), one more than the 8x8 (128 px) window, so partly
 * scrolled tiles can show.
 */
public class Board{
	/**
	 * layers[0] holds tile characters and layers[1] a per-tile animation counter stored as a char.
	 */
	public char[][][] layers;
	public Graphics graphics;
	public Image image;

	private int worldX, worldY, offsetX, offsetY, targetCount, bombCount, dashCount;
	private final GameScreen game;
	private boolean needsRedraw;

	/** 
	 * Creates a <code>Board</code> for the specified game with a 144x144
	 * off-screen buffer.
	 *  
	 * @param game The game this board belongs to.
	 */
	public Board(GameScreen game) throws IllegalStateException, IllegalArgumentException{
		this.game = game;

		this.image = Image.createImage(144,144);
		this.graphics = this.image.getGraphics(); 
	}

	public void loadLevel(int number){
        char[][] levelData = Bomba.levelData.loadLevel(number);
        layers = new char [2][Bomba.levelData.getMapHeight()][Bomba.levelData.getMapWidth()];
        // Replaces the allocated tile layer with the loaded map; only the counter layer stays
        // freshly zeroed.
        layers[0] = levelData;
        // Stored as number - 1; Bomba.saveState adds one back.
        Bomba.levelData.setLevel(number - 1);
        targetCount = Bomba.levelData.getTargetCount();
        bombCount = 0;
        dashCount = 0;
        Hud.collectGarbage();
        redrawAll();
    }

	public char getTile(int x, int y){
		try{
			return this.layers[0][y][x];
		}catch(ArrayIndexOutOfBoundsException ex){
			// Cells off the map read as empty, which lets the view extend past the edges (negative
			// worldX, for example).
			return ' ';
		}
	}

	/**
	 * Sets the tile at the specified map coordinate without redrawing.
	 * 
	 * @param x The x position of the tile.
	 * @param y The tile's y position.
	 * @param tile The new tile to place.
	 * @return Whether or not the tile was set.
	 */
	private boolean setTile(int x, int y, char tile){
		try{
			this.layers[0][y][x] = tile;
			return true;
		}catch(ArrayIndexOutOfBoundsException ex){
			return false;
		}
	}

	/**
	 * Gets the extra iteration of the specified tile.
	 * 
	 * @param x The x position of the tile.
	 * @param y The tile's y position.
	 * @return The iteration of the tile, or 0 on exception.
	 */
	private int getExtra(int x, int y){
		try{
			return this.layers[1][y][x];
		}catch(ArrayIndexOutOfBoundsException ex){
			return 0;
		}
	}

	/**
	 * Sets the iteration of the specifed tile.
	 * 
	 * @param x The x position of the tile.
	 * @param y The y position of the tile.
	 * @param nex The new iteration.
	 * @return Whether or not the tile's iteration was set.
	 */
	private boolean setExtra(int x, int y, int nex){
		try{
			this.layers[1][y][x] = (char)nex;
			return true;
		}catch(ArrayIndexOutOfBoundsException ex){
			return false;
		}
	}

	public int getTargetCount(){
		return this.targetCount;
	}

	public int getPendingCount(){
		return this.bombCount;
	}

	/**
	 * Scrolls the board horizontally by a specified number of pixels. When
	 * the buffer reaches its edge the world moves by one column and the new
	 * column is drawn.
	 * 
	 * @param xOffs The number of pixels to scroll by.
	 * @return <code>false</code> if the offset is zero.
	 */
	public boolean scrollX(int xOffs){
		if(xOffs == 0)
			return false;

		this.needsRedraw = true;
		this.offsetX -= xOffs;

		if(xOffs < 0){
			// The window's left edge is at x=24. The buffer is shifted only once its left edge
			// moves past that edge; offsetX then drops by 16, keeping the window covered.
			if(this.offsetX <= 24)
				return true;
		}else{
			// 152 is the window's right edge (24 + 128).
			if(this.offsetX+this.image.getWidth() >= 152)
				return true;
		}

		// Moves at most one column per call, so a step must stay within 16 px or the window is
		// left uncovered.
		int xDir = xOffs / Math.abs(xOffs);
		this.worldX += xDir;

		this.redrawHorizontal(xDir);

		this.offsetX += xDir*16;
		return true;
	}

	/**
	 * Scrolls the board vertically by a specified number of pixels. When the
	 * buffer reaches its edge the world moves by one row and the new row is
	 * drawn.
	 * 
	 * @param yOffs The number of pixels to scroll by.
	 * @return <code>false</code> if the offset is zero.
	 */
	public boolean scrollY(int yOffs){
		if(yOffs == 0)
			return false;

		this.needsRedraw = true;
		this.offsetY -= yOffs;

		if(yOffs < 0){
			// The window spans 70 to 198 vertically.
			if(this.offsetY <= 70)
				return true;
		}else{
			if(this.offsetY+this.image.getHeight() >= 198)
				return true;
		}

		int yDir = yOffs / Math.abs(yOffs);
		this.worldY += yDir;

		this.redrawVertical(yDir);

		this.offsetY += yDir*16;
		return true;
	}

	/**
	 * Shifts the buffer by one column in the desired horizontal direction
	 * and draws the newly exposed column.
	 * 
	 * Note: This should only ever be performed within <code>scrollX</code>
	 * 
	 * @param xDir The direction to scroll horizontally in (-1 or 1).
	 */
	private void redrawHorizontal(int xDir){
		/* 
		 * Maps -1 to 0 and 1 to 1, so the new column is drawn at the left
		 * or the right edge of the buffer
		 */
		int xOffs = (xDir + 1) / 2;
		int px = xOffs*16;

		Image img = null;
		// When the content moves toward higher x, drawing the buffer onto itself would read pixels
		// it has already overwritten, so a copy is drawn instead.
		if(xDir < 0) 
			img = Image.createImage(this.image);
		else 
			img = this.image;

		graphics.drawImage(img, xDir*-16, 0, Graphics.TOP | Graphics.LEFT);

		// The newly exposed column is buffer column 8 (world worldX+8) when moving right, and
		// column 0 (world worldX) when moving left.
		int tileX = this.worldX+xOffs*8;
		for(int y = 0, Y = this.worldY; Y < this.worldY+9; y += 16, Y++){
			// px*8 is 128 or 0, the left edge of buffer column 8 or 0.
			Bomba.levelData.drawTile(
				graphics,
				this.getTile(tileX, Y), 
				px*8, 
				y, 
				this.getExtra(tileX, Y)
			);
		}
		this.needsRedraw = true;
	} //--- redrawHorizontal

	/**
	 * Shifts the buffer by one row in the desired vertical direction and
	 * draws the newly exposed row.
	 * 
	 * Note: This should only ever be performed within <code>scrollY</code>
	 * 
	 * @param yDir The direction to scroll vertically in (-1 or 1).
	 */
	private void redrawVertical(int yDir){
		/*
		 * Maps -1 to 0 and 1 to 1, so the new row is drawn at the top
		 * or the bottom edge of the buffer
		 */
		int yOffs = (yDir + 1) / 2;
		int py = yOffs*16;

		Image img = null;
		if(yDir < 0) 
			img = Image.createImage(this.image);
		else 
			img = this.image;

		graphics.drawImage(img, 0, yDir*-16, Graphics.TOP | Graphics.LEFT);

		// Same as horizontally: row 8 at py*8 = 128 when moving down, row 0 when moving up.
		int tileY = this.worldY+yOffs*8;
		for(int x = 0, X = this.worldX; X < this.worldX+9; x += 16, X++){
			Bomba.levelData.drawTile(
				graphics, 
				this.getTile(X, tileY), 
				x, 
				py*8, 
				this.getExtra(X, tileY)
			);
		}
		this.needsRedraw = true;
	} //--- redrawVertical

	/**
	 * Draws the section of the currently loaded board inside <code>Board</code>
	 * to the specified <code>Graphics</code>.
	 * 
	 * @param g The <code>Graphics</code> object to draw to.
	 */
	public void paintBoard(Graphics g){
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// The visible board is the 128x128 square at (24,70).
		g.setClip(24, 70, 128, 128);
		g.drawImage(
				this.image,
				this.offsetX,
				this.offsetY, 
				Graphics.LEFT | Graphics.TOP
		);
		g.setClip(clipX, clipY, clipW, clipH);

		this.needsRedraw = false;
	} //--- paintBoard
	
	/**
	 * Redraw all of the current level to the <code>Board</code>
	 */
	public void redrawAll(){
		int py = 0;

		for(int y = this.worldY; y < this.worldY+9; y++){
			int px = 0;

			for(int x = this.worldX; x < this.worldX+9; x++){
				Bomba.levelData.drawTile(
					graphics, 
					this.getTile(x, y), 
					px,
					py, 
					this.getExtra(x, y)
				);
				px += 16;
			}
			py += 16;
		}
		this.needsRedraw = true;
	}

	/**
	 * Updates the board state to get it ready to draw, and then draws the game
	 * to the specified <code>Graphics</code>.
	 * 
	 * @param g The <code>Graphics</code> object to draw to.
	 */
	public void render(Graphics g){
		// Bomb, dash and tile updates draw into the buffer before the effect renderer advances and
		// the buffer is painted, so this frame's changes appear in this paint.
		this.detonateBombs();
		this.advanceDashes();
		this.updateTiles();

		Bomba.effectRenderer.advanceFrames();

		this.paintBoard(g);
	}

	/**
	 * Redraws the visible rolling and teleport tiles.
	 */
	private void updateTiles(){
		int px = 0, py = 0;

		for(int Y = worldY; Y < this.worldY+9; py += 16, Y++){
			px = 0;
			for(int X = worldX; X < this.worldX+9; px += 16, X++){
				char c = this.getTile(X,Y);

				switch(c){
					case 'r':
					case 'l':
					case 'u':
					case 'd':
						// Animated tiles are redrawn only on frames whose flag is 0.
						if(EffectRenderer.fastTick == 0){
							Bomba.effectRenderer.drawRollEffect(this.graphics, c, px, py);
							this.needsRedraw = true;
						}
						break;

					case 't':
						if(EffectRenderer.midTick == 0){
							Bomba.effectRenderer.drawTeleport(this.graphics, px, py);
							this.needsRedraw = true;
						}
						break;
				}
			}
		}
	} //--- updateTiles

	/**
	 * Scans the map and explodes every bomb whose counter is one, then
	 * advances the bomb timers.
	 */
	private void detonateBombs(){
		// A bomb starts at counter 0 and advanceBombs raises it to 1, so it explodes on the next
		// active frame. Bombs created by a blast start at 0 and are not set off in the same scan.
		if(bombCount != 0 && EffectRenderer.slowTick == 0){
			char c;
			int height = Bomba.levelData.getMapHeight();
			int width = Bomba.levelData.getMapWidth();
			/*
			 * ===============================================
			 * Explode bombs
			 * ===============================================
			 */
			for(int i = 0; i < height; i++){
				for(int j = 0; j < width; j++){
					c = this.getTile(j,i);
					switch(c){
						case '!':
						case '#':
						case '*':
							if(this.getExtra(j,i) == 1){	
								this.explode(j, i, c);
								this.needsRedraw = true;
							}
							break;
					}
				}
			}
			
			/*
			 * ===============================================
			 * Increase bomb timers
			 * ===============================================
			 */
			this.advanceBombs();
		}
	}
	
	/**
	 * Advances the explosion animation of every bomb and removes it once
	 * its counter reaches eight.
	 */
	private void advanceBombs(){
		if(bombCount != 0 && EffectRenderer.slowTick == 0){
			char c;
			int num, height = Bomba.levelData.getMapHeight(), width = Bomba.levelData.getMapWidth();

			for(int i = 0; i < height; i++){
				for(int j = 0; j < width; j++){
					c = this.getTile(j,i);
					switch(c){
						case '!':
						case '#':
						case '*':
						case '+':
							num = this.getExtra(j,i);
	
							// Removed at counter 8 after drawing frames 0 to 7. '+' debris counts
							// toward the pending total but not the targets.
							if(num == 8){
								this.placeTile(j, i, ' ');
								bombCount--;
								if(c != '+')
									targetCount--;
								this.checkCompletion();
							}else{
								// Only tiles inside the 9x9 buffer are drawn; counters advance
								// everywhere.
								if(j >= worldX && j < worldX+9 && i >= worldY && i < worldY+9){
									int rX = (j-worldX)*16, rY = (i-worldY)*16;
	
									Bomba.effectRenderer.drawExplosion(this.graphics, rX, rY, num);
									this.needsRedraw = true;
								}	
								this.setExtra(j,i,++num);
							}
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Advances the dissolve animation of every '-' tile and clears it once
	 * its counter reaches four.
	 */
	private void advanceDashes(){
		if(dashCount != 0 && EffectRenderer.slowestTick == 0){
			char c;
			int num, height = Bomba.levelData.getMapHeight(), width = Bomba.levelData.getMapWidth();

			for(int i = 0; i < height; i++){
				for(int j = 0; j < width; j++){
					c = this.getTile(j,i);
					if(c == '-'){
						num = this.getExtra(j,i);
	
						// Dissolve frames 0 to 3 are drawn, and the tile is cleared at 4.
						if(num == 4){
							this.placeTile(j, i, ' ');
							dashCount--;
						}else{
							if(j >= worldX && j < worldX+9 && i >= worldY && i < worldY+9){
								int rX = (j-worldX)*16, rY = (i-worldY)*16;
	
								Bomba.effectRenderer.drawDissolve(this.graphics, rX, rY, num);
								this.needsRedraw = true;
							}
							this.setExtra(j,i,++num);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Places a specified tile over the board at the specified map coordinate.
	 * Bombs and '-' tiles are counted; any other tile is drawn over with the
	 * empty glyph if it lies inside the buffer.
	 * 
	 * @param x The x map coordinate of the tile.
	 * @param y The y map coordinate of the tile.
	 * @param tile The the new tile to place over the board.
	 */
	public void placeTile(int x, int y, char tile){
		// Re-placing the same tile keeps its counter and avoids counting it twice.
		if(tile == this.getTile(x,y))
			return;

		this.setTile(x, y, tile);
		this.setExtra(x,y,0);

		int rX = (x-worldX)*16, rY = (y-worldY)*16;
		
		switch(tile){
			case '!':
			case '#':
			case '*':
			case '+':
				this.bombCount++;
				break;

			case '-':
				this.dashCount++;
				break;

			default:
				// Bomb and '-' tiles are drawn by their animation steps instead.
				if(rX >= 0 && rX < this.image.getWidth() && rY >= 0 && rY < this.image.getHeight()){
					GlyphSheet.drawGlyph(graphics, ' ', rX, rY);
					this.needsRedraw = true;
				}
				break;
		}
	}

	/**
	 * Centers the view on the specified on-board position. This will 
	 * automatically shift the origin to keep the focused x and y values
	 * focused as much as possible.
	 * 
	 * @param x The x offset to center on.
	 * @param y The y offset to center on.
	 * @param viewport Receives the pixel position of the focused tile.
	 */
	public void centerView(int x, int y, PlayerSprite viewport){
		// Small maps get a negative origin and a half-tile shift when the difference is odd. For
		// example, w=5 gives worldX -1 and offsetX 32, so the map spans screen x 48 to 128 with 24
		// px margins on both sides.
		int vw = 8, vh = 8, w = Bomba.levelData.getMapWidth(), h = Bomba.levelData.getMapHeight();
		this.offsetX = 24;
		this.offsetY = 70;
		if(w < vw){
			worldX = (w-vw)/2;
			offsetX += ((vw-w)&1)*16/2;
		}else{
			// Keeps the focus three tiles from the left, clamped to the map; for example, w=20,
			// x=18 gives 15, clamped to 12.
			worldX = x-3;
			worldX = Math.min(worldX, w-vw);
			worldX = Math.max(worldX, 0);
		}

		if(h < vh){
			worldY = (h-vh)/2;
			offsetY += ((vh-h)&1)*16/2;
		}else{
			worldY = y-3;
			worldY = Math.min(worldY, h-vh);
			worldY = Math.max(worldY, 0);
		}
		viewport.setPixelPos(offsetX+(x-worldX)*16, offsetY+(y-worldY)*16);
	}
	
	/**
	 * Mimics a bomb explosion.  This will scan the current tile's surroundings
	 * and turn the tiles hit into explosions.
	 * 
	 * @param x The x map coordinate of the bomb.
	 * @param y The y map coordinate of the bomb.
	 * @param bomb The character representing the bomb (size of explosion).
	 */
	private void explode(int x, int y, char bomb){
		int tX, tY, lX, rX, sX, sY;
		char c;
		int s = -1;
		int replacement;
		
		switch(bomb){
			case '!':
				s = 2;
				break;

			case '#':
				s = 3;
				break;

			case '*':
				s = 1;
				break;

			// Any other tile leaves s at -1, so the loop below never runs.
			default: break;
		}
		/*
		 * Scans a diamond around the bomb row by row; the rows grow up to
		 * the middle one and shrink afterwards. Inner tiles are blown away,
		 * tiles on the edge only set off other bombs.
		 */
		rX = -1;
		// The row half-width rX climbs to s at the middle row and falls again. For s=2 that gives
		// widths 1,3,5,3,1, or 13 tiles.
		for(tY = -s; tY <= s; tY++){
			if(tY <= 0){
				rX++;
			}else{
				rX--;
			}
			lX = rX;
			for(tX = -rX; tX <= lX; tX++){
				sX = tX+x;
				sY = tY+y;

				c = this.getTile(sX, sY);

				// Inner tiles are destroyed: triggerable tiles become bombs, and anything else
				// except empty, 'f', '-' and existing bombs becomes '+' debris. With s=1 the only
				// inner tile is the bomb itself.
				if((tY != -s && tY != s) && (tX != -rX && tX != lX)){
					switch(c){
						case ' ':
						case 'f':
						case '-':
						case '+':
						case '!':
						case '#':
						case '*':
							continue;

						case 'B':
							replacement = '!';
							Hud.playExplosion();
							break;
					
						case 'm':
						case 'A':
							replacement = '*';
							Hud.playExplosion();
							break;
	
						case 'C':
							replacement = '#';
							Hud.playExplosion();
							break;
	
						default :
							replacement = '+';
							break;
					}

					this.placeTile(sX, sY, (char)replacement);
				}else{
					// Tiles on the rim only set off neighbouring triggerable tiles.
					switch(c){
						case 'B':
							replacement = '!';
							Hud.playExplosion();
							break;
					
						case 'm':
						case 'A':
							replacement = '*';
							Hud.playExplosion();
							break;
	
						case 'C':
							replacement = '#';
							Hud.playExplosion();
							break;

						default:
							continue;
					}
					this.placeTile(sX, sY, (char)replacement);
				}
			}
		}
	}

	/**
	 * Turns the destructible tile at the specified position into its bomb
	 * and plays the explosion sound.
	 * 
	 * @param x The x position of the tile to trigger.
	 * @param y The y position of the tile to trigger.
	 */
	public void triggerTile(int x, int y){
		char c = this.getTile(x,y);
		char replacement;
		switch(c){
			case 'm':
				replacement = '*';
				break;
			case 'A':
				replacement = '*';
				break;

			case 'B':
				replacement = '!';
				break;
			case 'C':
				replacement = '#';
				break;

			default:
				// Other tiles are ignored, with no sound.
				return;
		}

		Hud.playExplosion();
		this.placeTile(x, y, replacement);
	}
	
	private void checkCompletion(){
		// Debris counts as pending, so the stage completes only after every explosion has
		// finished.
		if(targetCount <= 0 && bombCount <= 0){
			if(game.hero.getDirection() != 4)
				game.showStageClear();
			return;
		}
	}
}
