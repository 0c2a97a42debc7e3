/*
 * Holds the player's tile and pixel position and animates them from a sheet of 16 by 16 cells,
 * where direction picks the row and frameIndex the column. reset places the player at the start
 * cell found by the level loader. While state is neither 6 nor 7, draw advances one frame each
 * time animTimer runs out, and finishing a row in direction 4 asks the game to show game over. The
 * sheet image is static and shared.
 */
package unnamed;

import bomba.Bomba;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite {
    private final GameScreen game;
    public static Image sprite;
    public boolean moved;
    public int tileX;
    public int tileY;
    private int pixelX;
    private int pixelY;
    private final int rows;
    private final int columns;
    private int animTimer;
    private int direction;
    private int frameIndex;
    private int state;

    public PlayerSprite( GameScreen game ) throws IOException {
        this.game = game;
        try {
            sprite = Image.createImage( "/player.png" );
        } catch( IOException e ) {
            e.printStackTrace();
            throw e;
        }
        // Row and column counts come from the sheet's size in 16-pixel cells; setDirection rejects
        // any direction at or above rows.
        rows = sprite.getHeight() / 16;
        columns = sprite.getWidth() / 16;
        reset();
    }

    public void reset() {
        animTimer = 0;
        setTilePos( Bomba.levelData.getPlayerX(), Bomba.levelData.getPlayerY() );
        moved = false;
        // setDirection acts only on a change, so the timer is refreshed only if the direction was
        // not already 5.
        setDirection( 5 );
        setState( 5 );
    }

    public void setPixelPos( int x, int y ) {
        pixelX = x;
        pixelY = y;
    }

    public void addPixelX( int x ) {
        pixelX += x;
    }

    public void addPixelY( int y ) {
        pixelY += y;
    }

    public void setTilePos( int x, int y ) {
        tileX = x;
        tileY = y;
    }

    /**
     * Only the tile moves here; the pixel position is updated separately through setPixelPos and
     * the add methods.
     */
    public void move( int dirX, int dirY ) {
        if( dirX==0 && dirY==0 ) return;
        tileX += dirX;
        tileY += dirY;
        moved = false;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection( int newDirection ) {
        if( newDirection != direction && newDirection >= 0 && newDirection < rows ) {
            direction = newDirection;
            updateAnimation();
        }
    }

    /**
     * Reverses 0 and 2, and 1 and 3, without restarting the animation timer; other directions stay
     * as they are.
     */
    public void turnDirection() {
        switch( direction ) {
            case 0: direction = 2; break;
            case 1: direction = 3; break;
            case 2: direction = 0; break;
            case 3: direction = 1; break;
        }
    }

    public int getState() {
        return state;
    }

    public void setState( int newState ) {
        // Any value other than 5, 6 or 7 is ignored.
        if( newState == 6 || newState == 7 || newState == 5 ) {
            state = newState;
        }
    }

    /**
     * Sets the number of draws before the next frame: 4 for directions 0 to 3 and 5, and 6 for
     * direction 4. For example, with 6 the frame advances on every seventh draw, when the timer
     * drops below 0.
     */
    private void updateAnimation() {
        switch( direction ) {
            case 0:
            case 1:
            case 2:
            case 3: {
                animTimer = 4;
                break;
            }
            case 4: {
                animTimer = 6;
                break;
            }
            case 5: {
                animTimer = 4;
            }
        }
    }

    public void draw( Graphics g ) {
        drawFrame( g, pixelX, pixelY, frameIndex, direction );
        if( state != 7 && state != 6 ) {
            --animTimer;
            if( animTimer < 0 ) {
                updateAnimation();
                ++frameIndex;
                if( frameIndex >= columns ) {
                    frameIndex = 0;
                    if( direction == 4 ) {
                        game.showGameOver();
                    }
                }
            }
        }
    }

    public void drawFrame( Graphics g, int x, int y, int colIndex, int rowIndex ) {
        // The clip is saved and narrowed so only the chosen 16 by 16 cell shows, then restored.
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        g.clipRect( x, y, 16, 16 );
        g.drawImage( sprite, x - colIndex * 16, y - rowIndex * 16, Graphics.TOP | Graphics.LEFT );
        g.setClip( cx, cy, cw, ch );
    }
}
