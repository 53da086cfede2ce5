package md;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Device;

/**
 * Boots MicroEmulator headless in the test JVM once, starts md.DCSoapFiesta in it and drives it
 * as a player does: keys into its canvas, frames through its own loop.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the game once for the whole JVM. */
    public static synchronized void boot() {
        if (DChocMIDlet.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "md.DCSoapFiesta" });
            waitFor("the game's canvas", new Condition() {
                public boolean holds() {
                    return current() != null && current() == Device.getScreen();
                }
            });
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(DChocMIDlet.instance).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, as a player does. */
    public static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits for a condition while the game's loop runs; fails after 20 s. */
    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
