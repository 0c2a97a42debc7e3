/*
 * End-to-end tests that drive the running MIDlet through its menu and game screens with key codes
 * and read its private state by reflection. They share one emulator session, so each test leans on
 * the one before: the @Before step waits for the main menu and moves its cursor to the first item,
 * and any test that enters a game ends it again through endGame. Name order is fixed because job01
 * checks the records stored on first start, and job90 destroys the MIDlet, so it must come last.
 */
package bomba;

import static bomba.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import unnamed.Counter;
import unnamed.GameScreen;
import unnamed.Hud;
import unnamed.LevelData;
import unnamed.MenuCanvas;
import unnamed.RecordStorage;
import unnamed.ScrollText;

/** One test a job, run through the MIDlet as the emulator runs it; Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /** Every job starts at the main menu with its first item selected. */
    @Before
    public void toMainMenu() {
        // A test that left a game running is waited out here until the main menu is back in state
        // 1.
        Play.awaitMenu();
        // The carousel stops at its first item rather than wrapping, so four LEFT presses reach
        // Start game from any of the five items.
        Play.menu(LEFT, LEFT, LEFT, LEFT);
    }

    private static Object menuItem(String name) {
        return get(Bomba.menuScreen, name);
    }

    private static Object selected(String carousel) {
        return get(get(Bomba.menuScreen, carousel), "current");
    }

    /**
     * Reads back the store the game saves to; job01 and job14 compare its four records (a name
     * field, level, score and lives) as one list string.
     */
    private static String records() {
        return new RecordStorage("bo01").readAll().toString();
    }

    /** Ends the running game with the right soft key, through the farewell. */
    private static void endGame() {
        // SOFT_RIGHT during play goes through the farewell state before the menu returns, so
        // awaitMenu waits for gameScreen to be cleared.
        Bomba.gameScreen.keyReleased(SOFT_RIGHT);
        Play.awaitMenu();
    }

    /** Plays the given level, with score and lives as they stand after some play, and ends the game. */
    private static void endGameAt(int level, int score, int lives) {
        // Score and lives are written straight into the screen's fields so the saved record has
        // known values without playing.
        GameScreen game = Play.selectLevel(level);
        set(game, "score", Integer.valueOf(score));
        set(game, "lives", Integer.valueOf(lives));
        endGame();
    }

    @Test
    public void job01StartShowsTheMenuAndStoresDefaults() {
        assertSame(Bomba.menuScreen, Display.getDisplay((Bomba) get(Bomba.class, "instance")).getCurrent());
        assertSame(menuItem("startGameItem"), selected("mainMenu"));
        // Defaults on first start are level 1, score 0 and three lives.
        assertEquals("[AA, 1, 0, 3]", records());
        // The splash screen's loop must have finished within 2 s, so no thread may still have a
        // SplashScreen frame on its stack.
        waitFor("the splash loop to end", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals("unnamed.SplashScreen")), 2000);
    }

    @Test
    public void job02MainMenuBrowsesItsItemsAndOpensThem() {
        String[] items = {"startGameItem", "settingsItem", "helpItem", "aboutItem", "exitItem"};
        for (int i = 1; i < items.length; i++) {
            Play.menu(RIGHT);
            assertSame(items[i], menuItem(items[i]), selected("mainMenu"));
        }
        // RIGHT on the last item keeps Exit selected, since the carousel does not wrap.
        Play.menu(RIGHT);
        assertSame(menuItem("exitItem"), selected("mainMenu"));
        Play.menu(LEFT, LEFT, LEFT, LEFT, LEFT);
        assertSame(menuItem("startGameItem"), selected("mainMenu"));
        // State 4 is the start menu, which opens with New game selected.
        Play.menu(SELECT);
        assertEquals(4, Bomba.menuScreen.state);
        assertSame(menuItem("newGameItem"), selected("startMenu"));
        // The start menu's items are New game, Back to game, Select level and Back, so three RIGHT
        // presses and SELECT leave by Back to state 1.
        Play.menu(RIGHT, RIGHT, RIGHT, SELECT);
        assertEquals(1, Bomba.menuScreen.state);
        Play.menu(SELECT);
        // Reopening the start menu must not leave Back highlighted from the previous visit; the
        // flag is read before leaving again so the menu is back at state 1 for the next test.
        boolean backLit = ((unnamed.Button) menuItem("backItem")).selected;
        Play.menu(RIGHT, RIGHT, RIGHT, SELECT);
        assertFalse("Back left highlighted", backLit);
    }

    @Test
    public void job03NewGameStartsAtLevelOneWithThreeLives() {
        // fixLayout keeps level 1 unflipped so the hero's tile can be found in LevelData.map.
        Play.fixLayout(1);
        Play.menu(SELECT, SELECT);
        GameScreen game = Play.awaitPlay();
        assertEquals(1, getInt(game, "levelIndex"));
        assertEquals(0, getInt(game, "score"));
        assertEquals(3, getInt(game, "lives"));
        // levelIndex counts from 1 while LevelData counts from 0, so level 1 is 0 here.
        assertEquals(0, Bomba.levelData.getLevel());
        assertEquals('p', LevelData.map[Play.heroY()][Play.heroX()]);
        endGame();
    }

    @Test
    public void job04BackToGameResumesTheSavedGame() {
        // Saves level 3, score 42 and two lives; SELECT, RIGHT, SELECT is Start game then Back to
        // game.
        endGameAt(3, 42, 2);
        Play.menu(SELECT, RIGHT, SELECT);
        GameScreen game = Play.awaitPlay();
        assertEquals(3, getInt(game, "levelIndex"));
        assertEquals(42, getInt(game, "score"));
        assertEquals(2, getInt(game, "lives"));
        endGame();
    }

    @Test
    public void job05SelectLevelStaysWithinOneToTenAndLoadsTheLevel() {
        Play.menu(SELECT, RIGHT, RIGHT, SELECT);
        assertEquals(3, Bomba.menuScreen.state);
        Counter counter = (Counter) get(Bomba.menuScreen, "levelSelector");
        // LEFT counts up and stops at 10; RIGHT counts down and stops at 1.
        for (int i = 0; i < 12; i++)
            Play.menu(LEFT);
        assertEquals(10, counter.getValue());
        for (int i = 0; i < 12; i++)
            Play.menu(RIGHT);
        assertEquals(1, counter.getValue());
        // From 1, six LEFT presses reach 7.
        Play.menu(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        // The layout is fixed after the counter is set but before SELECT, since the level is
        // loaded on entering play.
        Play.fixLayout(7);
        Play.menu(SELECT);
        GameScreen game = Play.awaitPlay();
        assertEquals(7, getInt(game, "levelIndex"));
        assertEquals(6, Bomba.levelData.getLevel());
        assertEquals("NuNCfsN", new String(LevelData.map[3]));
        endGame();
    }

    @Test
    public void job06SettingsFlipMusicAndEffects() {
        Play.menu(RIGHT, SELECT);
        assertEquals(2, Bomba.menuScreen.state);
        Play.menu(SELECT);
        // The first SELECT in settings turns music off and the label shows the off state; a second
        // SELECT turns it back on.
        assertFalse(MenuCanvas.soundOn);
        assertEquals("音乐 [关]", ((unnamed.Button) menuItem("musicItem")).label);
        Play.menu(SELECT);
        assertTrue(MenuCanvas.soundOn);
        assertEquals("音乐 [开]", ((unnamed.Button) menuItem("musicItem")).label);
        Play.menu(RIGHT, SELECT);
        assertFalse(MenuCanvas.effectsOn);
        assertEquals("效果 [关]", ((unnamed.Button) menuItem("effectsItem")).label);
        Play.menu(SELECT);
        assertTrue(MenuCanvas.effectsOn);
        // Music is flipped off and on again while Hud has no title music, so turning it on must
        // cope with a null; the finally block restores it and leaves settings through its last
        // item.
        Object music = get(Hud.class, "titleMusic");
        set(Hud.class, "titleMusic", null);
        try {
            // The cursor is on the effects item, so two LEFT presses reach music (the first item)
            // before the two flips.
            Play.menu(LEFT, LEFT, SELECT, SELECT);
        } finally {
            set(Hud.class, "titleMusic", music);
            Play.menu(RIGHT, RIGHT, SELECT);
        }
        assertEquals(1, Bomba.menuScreen.state);
    }

    @Test
    public void job07HelpFlipsItsFourPages() {
        Play.menu(RIGHT, RIGHT, SELECT);
        assertEquals(6, Bomba.menuScreen.state);
        Object help = get(Bomba.menuScreen, "subScreen");
        assertEquals(1, getInt(help, "mode"));
        // Help opens on page 1 and RIGHT wraps from page 4 back to 1; LEFT then wraps from 1 to 4.
        int[] pages = {2, 3, 4, 1};
        for (int page : pages) {
            Play.menu(RIGHT);
            assertEquals(page, getInt(help, "mode"));
        }
        Play.menu(LEFT);
        assertEquals(4, getInt(help, "mode"));
        Play.menu(SELECT);
        assertEquals(1, Bomba.menuScreen.state);
    }

    @Test
    public void job08AboutClosesOnAnyKey() {
        Play.menu(RIGHT, RIGHT, RIGHT, SELECT);
        assertEquals(7, Bomba.menuScreen.state);
        // The about screen's sub-screen runs in mode 9.
        assertEquals(9, getInt(get(Bomba.menuScreen, "subScreen"), "mode"));
        ScrollText text = (ScrollText) get(get(Bomba.menuScreen, "subScreen"), "scrollText");
        // A new mutable MIDP image starts all white, so any other pixel shows the scroll text drew
        // something.
        Image strip = Image.createImage(176, 40);
        // An offset of 10 scrolls the text part way into the 40-pixel strip before drawing.
        text.offset = 10;
        text.draw(strip.getGraphics());
        int[] rgb = new int[176 * 40];
        strip.getRGB(rgb, 0, 176, 0, 0, 176, 40);
        // 49 is the code of the 1 key, used here as an arbitrary key to close About.
        Play.menu(49);
        assertEquals(1, Bomba.menuScreen.state);
        assertTrue("about text drawn", Arrays.stream(rgb).anyMatch(pixel -> (pixel & 0xffffff) != 0xffffff));
    }

    @Test
    public void job10HeroMovesByTilesAndRidesConveyorsAndTeleporters() {
        // Level 5 starts the hero at x 1: one RIGHT steps a tile, UP reaches row 1, the next RIGHT
        // is carried on to x 5, and the last one ends at x 1, y 3 on the next row down.
        Play.selectLevel(5);
        assertEquals(1, Play.heroX());
        Play.move(RIGHT);
        assertEquals(2, Play.heroX());
        Play.move(UP);
        assertEquals(1, Play.heroY());
        Play.move(RIGHT);
        assertEquals(5, Play.heroX());
        Play.move(RIGHT);
        assertEquals(1, Play.heroX());
        assertEquals(3, Play.heroY());
        endGame();
    }

    @Test
    public void job11StageClearCountsTheBonusAndOpensTheNextLevel() {
        GameScreen game = Play.selectLevel(1);
        // Three steps right, fire on the bomb, then a step off sets it off and clears the level's
        // target.
        Play.moves("RRRFR");
        waitFor("the bonus count", () -> Play.state() == 6, 10000);
        waitFor("a key after the count", () -> Play.state() == 7, 10000);
        Object clock = get(game, "clock");
        long secondsLeft = ((unnamed.GameClock) clock).getTimeMillis() / 1000;
        // The bonus adds the seconds left on the clock to a score of 50, with the clock read after
        // the count ends in state 7.
        assertEquals(50 + secondsLeft, getInt(game, "score"));
        // SELECT moves from state 7 to the next-level message (state 9), and a second SELECT
        // starts level 2.
        game.keyReleased(SELECT);
        waitFor("the next level message", () -> Play.state() == 9, 5000);
        game.keyReleased(SELECT);
        Play.awaitPlay();
        assertEquals(2, getInt(game, "levelIndex"));
        endGame();
    }

    @Test
    public void job12FallingCostsALifeAndTheLastEndsTheGame() {
        GameScreen game = Play.selectLevel(9);
        // LEFT is sent without waiting for the hero to stop, so it lands on the tile that makes
        // him fall and costs a life (message state 13).
        Play.moves("RR");
        game.keyPressed(LEFT);
        game.keyReleased(LEFT);
        waitFor("the life lost message", () -> Play.state() == 13, 10000);
        assertEquals(2, getInt(game, "lives"));
        game.keyReleased(SELECT);
        Play.awaitPlay();
        assertEquals(1, Play.heroX());
        // After the life is lost the hero restarts at x 1 and the tile at x 2, y 1 is back as '1'.
        assertEquals('1', LevelData.map[1][2]);
        set(game, "lives", Integer.valueOf(1));
        Play.moves("RR");
        game.keyPressed(LEFT);
        game.keyReleased(LEFT);
        waitFor("the game over message", () -> Play.state() == 13, 10000);
        game.keyReleased(SELECT);
        Play.awaitMenu();
    }

    @Test
    public void job13PauseStopsTheClockAndItsMenuResumesOrExits() {
        GameScreen game = Play.selectLevel(1);
        unnamed.GameClock clock = (unnamed.GameClock) get(game, "clock");
        // SOFT_LEFT opens the pause menu (state 4); the clock must stay fixed for 400 ms there.
        game.keyReleased(SOFT_LEFT);
        assertEquals(4, Play.state());
        long paused = clock.getTimeMillis();
        sleep(400);
        assertEquals(paused, clock.getTimeMillis());
        game.keyReleased(SELECT);
        assertEquals(2, Play.state());
        // After SELECT resumes play, the clock must lose more than 200 ms within 3 s.
        waitFor("the clock to run", () -> clock.getTimeMillis() < paused - 200, 3000);
        game.keyReleased(SOFT_LEFT);
        // In the pause menu RIGHT then SELECT picks its second item, which leaves the game for the
        // main menu.
        game.keyReleased(RIGHT);
        game.keyReleased(SELECT);
        Play.awaitMenu();
        Play.menu(LEFT, LEFT, LEFT, LEFT);
        game = Play.selectLevel(1);
        // SOFT_RIGHT in play goes straight to the farewell state 15 before the menu.
        game.keyReleased(SOFT_RIGHT);
        assertEquals(15, Play.state());
        Play.awaitMenu();
    }

    @Test
    public void job14EndedGameIsSaved() {
        endGameAt(2, 17, 1);
        // Ending a game writes level, score and lives into the store and Bomba.level.
        assertEquals("[AA, 2, 17, 1]", records());
        assertEquals(2, Bomba.level);
    }

    @Test
    public void job90ExitDestroysTheMidletOnAPhoneThatMustCloseItForTheWebsite() {
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The proxy answers platformRequest with true, which under MIDP means the MIDlet must exit
        // before the request can be served; every other call goes to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> method.getName().equals("platformRequest")
                        ? Boolean.TRUE : method.invoke(host, args)));
        Play.menu(RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
        // Choosing Exit must make the request and then clear the MIDlet's instance field.
        assertTrue(Bomba.browserOpened);
        assertNull(get(Bomba.class, "instance"));
    }
}
