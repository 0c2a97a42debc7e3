/*
 * Key-level helpers that play the game the way a user would. menu sends key presses to the menu
 * canvas, while move, fire and moves drive the game screen and then wait for it to settle, so each
 * step starts from a still hero. selectLevel chains fixLayout, the menu keys and awaitPlay;
 * fixLayout must run before the level is loaded, since it writes LevelData's statics that the next
 * load reads.
 */
package bomba;

import unnamed.GameScreen;
import unnamed.LevelData;

/** Drives the menu and the game screen with the phone's keys. */
public final class Play {
    private Play() {
    }

    public static void menu(int... keys) {
        // Only keyPressed is sent, which is what the menu acts on.
        for (int key : keys)
            Bomba.menuScreen.keyPressed(key);
    }

    /** Loads level number unflipped and untransposed the next time it is read. */
    public static void fixLayout(int number) {
        // Phase 0 is the layout with no flip or transpose, and loadedLevel names the level read
        // next.
        Phone.set(LevelData.class, "loadedLevel", Integer.valueOf(number));
        Phone.set(LevelData.class, "phase", Integer.valueOf(0));
    }

    /** From the main menu through Start game and Select level to the given level. */
    public static GameScreen selectLevel(int number) {
        fixLayout(number);
        menu(Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        // Ten RIGHT presses bring the counter down to 1 whatever its value, since it stops there;
        // then number - 1 LEFT presses count up, for example six for level 7.
        for (int i = 0; i < 10; i++)
            menu(Phone.RIGHT);
        for (int i = 1; i < number; i++)
            menu(Phone.LEFT);
        menu(Phone.SELECT);
        return awaitPlay();
    }

    public static GameScreen awaitPlay() {
        // State 2 is normal play; the screen is created after SELECT, so it may still be null at
        // first.
        Phone.waitFor("the game screen in play", () -> Bomba.gameScreen != null && state() == 2, 10000);
        return Bomba.gameScreen;
    }

    public static int state() {
        return Phone.getInt(Bomba.gameScreen, "state");
    }

    public static int heroX() {
        return Bomba.gameScreen.hero.tileX;
    }

    public static int heroY() {
        return Bomba.gameScreen.hero.tileY;
    }

    /** Presses and releases a key, then waits until the hero stands still in play. */
    public static void move(int key) {
        GameScreen game = Bomba.gameScreen;
        game.keyPressed(key);
        game.keyReleased(key);
        // The hero is still only when no steps remain and no direction is queued, so the next move
        // is not merged into this one.
        Phone.waitFor("the hero to stop", () -> state() == 2 && Phone.getInt(game, "stepsLeft") == 0
                && Phone.getInt(game, "pendingDir") == -1, 10000);
    }

    /** Fire on a bomb: the hero arms it and sets it off when walking off. */
    public static void fire() {
        GameScreen game = Bomba.gameScreen;
        game.keyReleased(Phone.SELECT);
        // Firing is done by releasing SELECT, and the wait ends once the screen's selecting flag
        // is set.
        Phone.waitFor("the bomb to be armed", () -> ((Boolean) Phone.get(game, "selecting")).booleanValue(), 5000);
    }

    /** Plays moves written as U, D, L, R and F (fire). */
    public static void moves(String keys) {
        // Any other letter is skipped.
        for (char c : keys.toCharArray()) {
            switch (c) {
            case 'U': move(Phone.UP); break;
            case 'D': move(Phone.DOWN); break;
            case 'L': move(Phone.LEFT); break;
            case 'R': move(Phone.RIGHT); break;
            case 'F': fire(); break;
            }
        }
    }

    /** Waits for the game to end through the farewell and shows the main menu. */
    public static void awaitMenu() {
        // The game screen is cleared once the farewell is done, so a null gameScreen with the menu
        // in state 1 means the game has fully ended.
        Phone.waitFor("the main menu", () -> Bomba.gameScreen == null && Bomba.menuScreen != null
                && Bomba.menuScreen.state == 1, 10000);
    }
}
