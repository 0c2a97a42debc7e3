/*
 * Loads a level map from a resource file into a shared char grid. While it copies the grid, it
 * applies a flip-and-transpose chosen from the clock, counts targets and records the player's
 * start cell. All state is static, so every instance shares it. The constructor replaces the
 * shared GlyphSheet, and the static levelIndex picks the score and time limit. loadLevel fills
 * map, playerX, playerY and targetCount, which the getters then read, so it must run before them.
 * drawTile offers each tile to the effect renderer first and falls back to the glyph sheet.
 */
package unnamed;

import bomba.Bomba;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class LevelData {
    public static GlyphSheet renderer;
    public static int levelIndex = 0;
    /**
     * One entry per level, so its length is also the level count: nextLevel wraps at it and the
     * menu's level counter uses it as its maximum.
     */
    public static final int[] scores = new int[] {50, 50, 100, 100, 100, 150, 150, 250, 250, 500 };
    public static char map[][];
    private static int targetCount = 0;
    private static int playerX = 0;
    private static int playerY = 0;
    /**
     * -1 matches no level index, so the first load always picks a fresh phase.
     */
    private static int loadedLevel = -1;
    /**
     * Bit 0 mirrors x, bit 1 mirrors y and bit 2 swaps the axes. It is kept while the same level
     * is reloaded, so a restart keeps its orientation.
     */
    private static int phase = 0;
    private static int seedCounter = 0;
    /**
     * Milliseconds per level, indexed by levelIndex in parallel with scores, so both arrays need
     * the same length.
     */
    private static final long[] timeLimits = {45000L, 45000L, 45000L, 45000L, 60000L, 90000L, 90000L, 105000L, 120000L, 120000L };

    public LevelData() throws IOException {
        renderer = new GlyphSheet();
    }

    public void setLevel( int l ) {
        levelIndex = l;
    }

    /**
     * Wraps after the last level; for example, index 9 becomes 10, which equals scores.length, so
     * it resets to 0.
     */
    public void nextLevel() {
        ++levelIndex;
        if( levelIndex >= scores.length ) {
            levelIndex = 0;
        }

        setLevel( levelIndex );
    }

    /**
     * The parameter shadows the static levelIndex, so loading never changes the current level.
     * Returns null if an IOException occurs.
     */
    public char[][] loadLevel( int levelIndex ) {
        try {
            final InputStream is = this.getClass().getResourceAsStream( "/level_" + levelIndex + ".dat" );
            // The header holds two ASCII digits for width, then two for height; for example, bytes
            // '1','2' give (49-48)*10 + (50-48) = 12.
            int w = ( is.read() - '0' ) * 10 + ( is.read() - '0' );
            int h = ( is.read() - '0' ) * 10 + ( is.read() - '0' );
            // Discards the single byte that follows the four header digits.
            is.read();

            // A size outside 1..32 becomes 0 by 0, so no bytes are read and the map has no cells.
            if( w < 1 || w > 32 || h < 1 || h > 32 ) {
                w = h = 0;
            }

            int nw = w;
            int nh = h;

            // 读新的关卡时随机选择地图的翻转与转置
            if( levelIndex != loadedLevel ) {
                // Mixes the clock with seedCounter and keeps the low 3 bits. For example, with a
                // clock value of 33 and seedCounter 0: 33 + 3 + 11 + 0 = 47, and 47 & 7 = 7, which
                // mirrors both axes and swaps them. seedCounter cycles 0..7 so loads in the same
                // millisecond can still differ.
                phase = (int)System.currentTimeMillis();
                phase += phase / 11 + phase / 3 + seedCounter;
                phase = phase & 7;
                ++seedCounter;
                seedCounter = seedCounter & 7;
            }

            // 根据随机值求坐标变换和关卡尺寸
            int xScale = 1;
            int yScale = 1;
            int xOffset = 0;
            int yOffset = 0;
            // A mirrored axis maps x to (w-1) - x; for example, with w = 10, x = 0 lands at 9.
            if( ( phase & 1 ) != 0 ) {
                xScale = -1;
                xOffset = w - 1;
            }
            if( ( phase & 2 ) != 0 ) {
                yScale = -1;
                yOffset = h - 1;
            }
            // Each row is one output coordinate: rx = t00*x + t01*y + t02 and ry = t10*x + t11*y +
            // t12.
            final int[][] transform = new int[2][3];
            if( ( phase & 4 ) == 0 ) {
                transform[0][0] = xScale;
                transform[0][1] = 0;
                transform[0][2] = xOffset;
                transform[1][0] = 0;
                transform[1][1] = yScale;
                transform[1][2] = yOffset;
            } else {
                // Swapped axes take rx from y and ry from x, so the map's size swaps as well: a
                // 5-wide, 3-high file becomes 3 wide and 5 high.
                transform[0][0] = 0;
                transform[0][1] = yScale;
                transform[0][2] = yOffset;
                transform[1][0] = xScale;
                transform[1][1] = 0;
                transform[1][2] = xOffset;
                nw = h;
                nh = w;
            }

            // Recording the index here makes later loads of the same level reuse the phase.
            loadedLevel = levelIndex;

            // 读取关卡地图
            map = new char[nh][nw];
            // Reset before scanning; a map without 'p' leaves the player at (0,0).
            playerX = 0;
            playerY = 0;
            targetCount = 0;
            int rx;
            int ry;
            int ch = 0;
            // Once set, the rest of the row is padded without reading from the stream.
            boolean eol = false;
            for( int y = 0; y < h; ++y ) {
                eol = false;
                for( int x = 0; x < w; ++x ) {
                    rx = transform[0][0]*x + transform[0][1]*y + transform[0][2];
                    ry = transform[1][0]*x + transform[1][1]*y + transform[1][2];

                    // 读字符,并忽略非法字符
                    if( !eol ) {
                        // Skip bytes outside 32–127, except CR (13) and end of stream. Either of
                        // those ends the row, and the rest of the row is filled with spaces.
                        do {
                            ch = is.read();
                        } while( ch != -1 && ch != 13 && ( ch < 32 || ch > 127 ) );
                        eol = ch == -1 || ch == 13;
                    }
                    if( eol ) {
                        map[ry][rx] = ' ';
                    } else {
                        // Codes are rewritten along with their cell. Swapped axes exchange 'u'/'l'
                        // and 'd'/'r'. When rx comes from a negated coordinate, 'l'/'r' swap, and
                        // when ry does, 'd'/'u' swap.
                        if( transform[0][0] == 0 ) {
                            switch( ch ) {
                                case 'u':
                                    ch = 'l';
                                    break;
                                case 'l':
                                    ch = 'u';
                                    break;
                                case 'd':
                                    ch = 'r';
                                    break;
                                case 'r':
                                    ch = 'd';
                                    break;
                            }
                        }
                        // The axis swap runs first, and the flips then act on the swapped letter.
                        // For example, phase 6 has t01 = -1, so 'u' becomes 'l' and then 'r'.
                        if( transform[0][0] == -1 || transform[0][1] == -1 ) {
                            switch( ch ) {
                                case 'l':
                                    ch = 'r';
                                    break;
                                case 'r':
                                    ch = 'l';
                                    break;
                            }
                        }
                        if( transform[1][0] == -1 || transform[1][1] == -1 ) {
                            switch( ch ) {
                                case 'd':
                                    ch = 'u';
                                    break;
                                case 'u':
                                    ch = 'd';
                                    break;
                            }
                        }

                        // 'A', 'B', 'C' and 'm' each count as a target. 'p' sets the player position
                        // in transformed coordinates.
                        switch( ch ) {
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'm':
                                ++targetCount;
                                break;
                            case 'p':
                                playerX = rx;
                                playerY = ry;
                                break;
                        }
                        // Only bytes 32..127 reach this point, after any direction rewrite.
                        map[ry][rx] = (char)ch;
                    }
                }
                // A row read to its full width consumes one byte past its last cell. A row that
                // ended early has already consumed its CR, and bytes below 32 are skipped when the
                // next row is read.
                if( !eol ) is.read();
            }
            is.close();
            return map;
        } catch( IOException ex ) {
            // The static map may be left partly filled when this path runs.
            ex.printStackTrace();
        }
        return null;
    }

    public int getPlayerX() {
        return playerX;
    }

    public int getPlayerY() {
        return playerY;
    }

    public int getMapWidth() {
        // Reads row 0, so the map needs at least one row.
        return map[0].length;
    }

    public int getMapHeight() {
        return map.length;
    }

    public long getTimeLimit() {
        // Uses the static levelIndex, not the index last passed to loadLevel.
        return timeLimits[levelIndex];
    }

    public int getScore() {
        return scores[levelIndex];
    }

    public int getTargetCount() {
        return targetCount;
    }

    public int getLevel() {
        return levelIndex;
    }

    /**
     * The effect renderer may draw the tile as a sprite; otherwise it falls back to the glyph sheet.
     */
    public boolean drawTile( Graphics g, char ch, int x, int y, int frame ) {
        if( !Bomba.effectRenderer.drawEffect( g, ch, x, y, frame ) )
            return GlyphSheet.drawGlyph( g, ch, x, y );
        return true;
    }
}
