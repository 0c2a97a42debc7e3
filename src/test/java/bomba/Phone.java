/*
 * Boots the emulator once for all test classes and offers the helpers they build on: polling waits
 * and reflective field access. start launches the headless host with the bomba device profile and
 * blocks until the splash has given way to the main menu shown on the display. waitFor polls a
 * condition every 20 ms and fails with an AssertionError once its time runs out; get, getInt and
 * set reach private fields, static ones when given a Class.
 */
package bomba;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once for the test run in MicroEmulator's headless host, with the phone
 * profile from stubs/, and drives its screens with the phone's key codes.
 */
public final class Phone {
    /**
     * Key codes as the bomba device profile reports them; they are negative, as is usual for phone
     * navigation and soft keys.
     */
    public static final int SELECT = -20, LEFT = -2, RIGHT = -5, UP = -1, DOWN = -6, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    private static boolean started;

    private Phone() {
    }

    /**
     * Synchronized with the started flag so a second test class in the same JVM reuses the running
     * MIDlet instead of launching another.
     */
    public static synchronized void start() {
        if (started)
            return;
        started = true;
        Headless.main(new String[] {"--appclassloader", "system", "--device", "org/microemu/device/default/bomba.xml", "bomba.Bomba"});
        // Up to 20 s for the splash to end and the main menu, in state 1, to be both set and
        // current on the display.
        waitFor("main menu after the splash", () -> Bomba.menuScreen != null && Bomba.menuScreen.state == 1
                && Display.getDisplay((Bomba) get(Bomba.class, "instance")).getCurrent() == Bomba.menuScreen, 20000);
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so one that already holds returns at once
        // even with a zero wait.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Reads a field, static when target is a Class. */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object target, String name) {
        // Fails with a ClassCastException if the field does not hold an Integer.
        return ((Integer) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Only fields declared on the exact class are found, not inherited ones, so target must be
        // an object of the declaring class or that class itself.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
