/*
 * Unit-level checks of the rules the GameTest jobs depend on, run in the same emulator so images,
 * resources and the record store work. They cover level loading under every flip, bomb blasts and
 * chaining on a Board, when a stage counts as cleared, record storage order, FillBar ends, the
 * countdown clock, tile glyphs and help text splitting. Board tests load fixture level 92 with
 * fixLayout first, so its tiles stay where the coordinates expect them.
 */
package bomba;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Board;
import unnamed.DigitDisplay;
import unnamed.FillBar;
import unnamed.GameClock;
import unnamed.GameScreen;
import unnamed.GlyphSheet;
import unnamed.HelpMenu;
import unnamed.LevelData;
import unnamed.RecordStorage;

/** The rules the jobs rest on, run inside the emulator's headless host. */
public class RulesTest {
    private static Graphics g;

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        // One 176x220 off-screen Graphics is shared by every test that needs something to draw on.
        g = Image.createImage(176, 220).getGraphics();
    }

    /** level_91.dat: 5x4, a short first and last row, stray bytes in row 1, four conveyors each pointing at its own target. */
    @Test
    public void loadLevelPadsSkipsStrayBytesAndKeepsTheMapConsistentUnderEveryFlip() {
        // Bit 4 of the phase transposes the map, so width and height swap from 5x4 to 4x5; the
        // other bits only flip it, and every phase must keep the same tiles.
        for (int phase = 0; phase < 8; phase++) {
            Phone.set(LevelData.class, "loadedLevel", Integer.valueOf(91));
            Phone.set(LevelData.class, "phase", Integer.valueOf(phase));
            char[][] map = Bomba.levelData.loadLevel(91);
            String at = "phase " + phase;
            assertEquals(at, (phase & 4) == 0 ? 5 : 4, Bomba.levelData.getMapWidth());
            assertEquals(at, (phase & 4) == 0 ? 4 : 5, Bomba.levelData.getMapHeight());
            assertEquals(at, 'p', map[Bomba.levelData.getPlayerY()][Bomba.levelData.getPlayerX()]);
            assertEquals(at, 4, Bomba.levelData.getTargetCount());
            Set<Character> targets = new HashSet<Character>();
            int holes = 0;
            for (int y = 0; y < map.length; y++) {
                for (int x = 0; x < map[y].length; x++) {
                    // Each conveyor's arrow gives the offset of the tile it points at, so l, r, u
                    // and d must point inside the map at one of the four targets.
                    int dx = 0, dy = 0;
                    switch (map[y][x]) {
                    case ' ': holes++; continue;
                    case 'l': dx = -1; break;
                    case 'r': dx = 1; break;
                    case 'u': dy = -1; break;
                    case 'd': dy = 1; break;
                    default: continue;
                    }
                    targets.add(Character.valueOf(map[y + dy][x + dx]));
                }
            }
            assertEquals(at, 5, holes);
            assertEquals(at, "[A, B, C, m]", new java.util.TreeSet<Character>(targets).toString());
            if (phase == 0) {
                assertEquals("Bl   ", new String(map[0]));
                assertEquals("sspsm", new String(map[1]));
            }
        }
    }

    private static Board boardWith(GameScreen game) {
        Board board = (Board) Phone.get(game, "level");
        // fixLayout must precede loadLevel so the board holds level 92 unflipped.
        Play.fixLayout(92);
        board.loadLevel(92);
        return board;
    }

    private static void runBlasts(Board board) {
        // Blasts play out over rendered frames; 400 frames caps the loop if pending blasts never
        // run out.
        for (int i = 0; i < 400 && board.getPendingCount() > 0; i++)
            board.render(g);
    }

    /** Sets off a bomb at the centre of an all-floor 9x9 board; map is [y][x]. */
    private static char[][] blast(char bomb, char[][] tiles) throws Exception {
        // A fresh screen per call keeps one blast's holes from carrying into the next.
        Board board = boardWith(new GameScreen(1, 0, 3));
        char[][] map = board.layers[0];
        // Each tile is three chars: x digit, y digit, tile; {'5','4','A'} sets map[4][5], which is
        // x 5, y 4.
        for (char[] tile : tiles)
            map[tile[1] - '0'][tile[0] - '0'] = tile[2];
        map[4][4] = bomb;
        board.triggerTile(4, 4);
        runBlasts(board);
        return map;
    }

    @Test
    public void blastsClearTheirDiamondKeepSteelAndChainBombsOnTheRim() throws Exception {
        // For A, the bomb and the bomb just right of it (x 5, y 4) become holes, while the N to
        // its left, the floor below it and the bomb two rows up keep their tiles.
        char[][] map = blast('A', new char[][] {{'5', '4', 'A'}, {'4', '2', 'A'}, {'3', '4', 'N'}});
        assertEquals(' ', map[4][4]);
        assertEquals("chained", ' ', map[4][5]);
        assertEquals('A', map[2][4]);
        assertEquals('N', map[4][3]);
        assertEquals('s', map[5][4]);

        // For B, the f to the right survives, the N to the left and the floor below are cleared,
        // the floor two rows down stays, and the bomb at x 6 chains.
        map = blast('B', new char[][] {{'5', '4', 'f'}, {'3', '4', 'N'}, {'6', '4', 'A'}, {'4', '1', 'A'}});
        assertEquals(' ', map[4][4]);
        assertEquals('f', map[4][5]);
        assertEquals(' ', map[4][3]);
        assertEquals(' ', map[5][4]);
        assertEquals('s', map[6][4]);
        assertEquals("chained", ' ', map[4][6]);
        assertEquals('A', map[1][4]);

        // For C, the tile two rows down and the diagonal x 3, y 3 are cleared, the floor three
        // rows down stays, the bomb three rows up chains, and the N at x 1 and the f to the right
        // survive.
        map = blast('C', new char[][] {{'5', '4', 'f'}, {'4', '1', 'A'}, {'1', '4', 'N'}});
        assertEquals('f', map[4][5]);
        assertEquals(' ', map[6][4]);
        assertEquals(' ', map[3][3]);
        assertEquals('s', map[7][4]);
        assertEquals("chained", ' ', map[1][4]);
        assertEquals('N', map[4][1]);
    }

    @Test
    public void stageClearsOnlyWhenNoTargetAndNoBlastRemains() throws Exception {
        GameScreen game = new GameScreen(1, 0, 3);
        Board board = boardWith(game);
        // The first blast leaves one target, so the stage must not yet reach state 5.
        board.triggerTile(0, 0);
        runBlasts(board);
        assertEquals(1, board.getTargetCount());
        assertNotEquals(5, Phone.getInt(game, "state"));
        board.triggerTile(7, 8);
        // Clearing the last target must not end the stage while a blast is still pending; state 5
        // may only follow once none remain.
        for (int i = 0; i < 400 && board.getPendingCount() > 0; i++) {
            assertNotEquals("pending " + board.getPendingCount(), 5, Phone.getInt(game, "state"));
            board.render(g);
        }
        assertEquals(0, board.getTargetCount());
        assertEquals(5, Phone.getInt(game, "state"));
    }

    @Test
    public void recordsReadBackInOrderSkippingADeletedOne() throws Exception {
        RecordStorage store = new RecordStorage("rules");
        for (String value : new String[] {"a", "b", "c", "d"})
            store.addRecord(value);
        // Record ids start at 1, so id 3 is the third value written.
        store.updateRecord(3, "C");
        assertEquals("[a, b, C, d]", store.readAll().toString());
        // A record removed straight through RecordStore leaves a gap in the ids that readAll must
        // skip while keeping the rest in order.
        RecordStore.openRecordStore("rules", false).deleteRecord(2);
        assertEquals("[a, C, d]", new RecordStorage("rules").readAll().toString());
    }

    @Test
    public void fillBarFinishesPastEachEndAndReverses() {
        FillBar bar = new FillBar(0, 0, 40, 40, 4, 4, 0xff0000);
        bar.step = 5;
        final int[] finished = {0};
        bar.setListener(source -> finished[0]++);
        // With step 5 on this bar, the 22nd draw is the first to pass the end and call the
        // listener; after reverseDirection the same count applies going back.
        for (int i = 0; i < 21; i++)
            bar.draw(g);
        assertEquals(0, finished[0]);
        bar.draw(g);
        assertEquals(1, finished[0]);
        bar.reverseDirection();
        for (int i = 0; i < 21; i++)
            bar.draw(g);
        assertEquals(1, finished[0]);
        bar.draw(g);
        assertEquals(2, finished[0]);
    }

    @Test
    public void clockCountsDownSkipsPausesAndFreezesWhenTimeIsUp() throws Exception {
        GameClock clock = new GameClock(5000);
        // The countdown only runs between resume and pause; after 300 ms one tick must leave
        // between 4000 and 4700 ms.
        clock.resume();
        Phone.sleep(300);
        clock.tick();
        long left = clock.getTimeMillis();
        assertTrue(String.valueOf(left), left <= 4700 && left > 4000);
        clock.pause();
        Phone.sleep(300);
        clock.tick();
        assertEquals(left, clock.getTimeMillis());
        clock.resume();
        Phone.sleep(100);
        clock.tick();
        // After a 100 ms resume the clock must not have lost the 300 ms it spent paused.
        assertTrue(String.valueOf(clock.getTimeMillis()), clock.getTimeMillis() > left - 300);

        GameClock up = new GameClock(100);
        Phone.sleep(250);
        // This clock is never resumed, yet drawing it must set timeUp while its 100 ms stay as
        // they were.
        up.drawClock(g, 0, 0, new DigitDisplay(Image.createImage("/segment.png"), 4, 0));
        assertEquals(100, up.getTimeMillis());
        assertTrue((Boolean) Phone.get(up, "timeUp"));

        TimeZone zone = TimeZone.getDefault();
        // A default zone with a half-hour offset must not shift the shown minutes; 90000 ms must
        // show 1 in the minutes digit drawn at x 0.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            DigitDisplay digits = new DigitDisplay(Image.createImage("/segment.png"), 4, 0) {
                public void draw(Graphics graphics, int x, int y) {
                    if (x == 0)
                        assertEquals("minutes of 1:30", 1, value);
                }
            };
            new GameClock(90000).drawClock(g, 0, 0, digits);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void everyTileDrawsItsOwnCellOfTheSheet() {
        Image image = Image.createImage(16, 16);
        Set<Integer> colours = new HashSet<Integer>();
        String tiles = "ABCmospfNnPW1 ";
        for (char tile : tiles.toCharArray()) {
            // Each tile, the blank one included, must draw, and its centre pixel at 8, 8 must
            // differ from every other tile's, so all fourteen colours are distinct.
            assertTrue(GlyphSheet.drawGlyph(image.getGraphics(), tile, 0, 0));
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, 8, 8, 1, 1);
            colours.add(pixel[0]);
        }
        assertEquals(tiles.length(), colours.size());
    }

    @Test
    public void helpLinesEndAtEachCarriageReturn() throws Exception {
        Method loadLines = HelpMenu.class.getDeclaredMethod("loadLines", String.class);
        loadLines.setAccessible(true);
        // loadLines is private, so it is reached through reflection; the fixture's two lines must
        // come back split at the carriage returns.
        assertArrayEquals(new String[] {"one", "two"}, (String[]) loadLines.invoke(new HelpMenu(1), "/lines.dat"));
    }
}
