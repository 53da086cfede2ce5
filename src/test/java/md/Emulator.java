package md;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;

import unnamed.Device;

/**
 * Boots MicroEmulator headless in the test JVM once (as org.microemu.app.Headless does, with
 * --rms memory), starts md.DCSoapFiesta in it and drives it as a player does: keys into its
 * canvas, frames through its own loop, every painted frame handed to the frame listeners.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Receives each frame the emulator paints, as ARGB pixels of the screen. */
    public interface Frames {
        void frame(int[] argb);
    }

    private static final Vector listeners = new Vector();

    /** Adds a frame listener; added before boot() it sees the very first frame. */
    public static void listen(Frames f) {
        listeners.addElement(f);
    }

    /** Starts the game once for the whole JVM. */
    public static synchronized void boot() {
        if (DChocMIDlet.instance != null) {
            return;
        }
        try {
            Headless headless = new Headless();
            EmulatorContext context = (EmulatorContext) field(headless, "context");
            ((NoUiDisplayComponent) context.getDisplayComponent()).addDisplayRepaintListener(new DisplayRepaintListener() {
                public void repaintInvoked(MutableImage image) {
                    int[] argb = image.getData();
                    for (int i = 0; i < listeners.size(); i++) {
                        ((Frames) listeners.elementAt(i)).frame(argb);
                    }
                }
            });
            Common emulator = (Common) field(headless, "emulator");
            List params = new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--appclassloader", "system",
                "md.DCSoapFiesta" }));
            emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            emulator.initMIDlet(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor("the game's canvas", new Condition() {
            public boolean holds() {
                return current() != null && current() == Device.getScreen();
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(DChocMIDlet.instance).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, as a player does, who presses no faster than a key a tick. */
    public static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        sleep(80);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits for a condition while the game's loop runs; fails after 20 s. */
    public static void waitFor(String what, Condition c) {
        waitFor(what, c, 20000);
    }

    public static void waitFor(String what, Condition c, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /**
     * A Graphics that draws into an image and records the strings it draws, one after the other
     * (so a wrapped text reads whole), marking with ">" those in the highlight colour of the
     * selected face.
     */
    public static class Recorder extends Graphics {
        public final StringBuffer text = new StringBuffer();
        private final Graphics g = Image.createImage(Device.getScreenWidth(), Device.getScreenHeight()).getGraphics();

        private String last;
        private int start;

        public void drawString(String s, int x, int y, int anchor) {
            // an outlined text is drawn five times: once is enough
            if (!s.equals(last)) {
                start = text.length();
                text.append(s);
            }
            if (g.getColor() == 0xFFFF00 && text.charAt(start) != '>') {
                text.insert(start, '>');
            }
            last = s;
            g.drawString(s, x, y, anchor);
        }

        public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
            drawString(s.substring(offset, offset + len), x, y, anchor);
        }

        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
        public void drawRGB(int[] d, int o, int l, int x, int y, int w, int h, boolean a) { g.drawRGB(d, o, l, x, y, w, h, a); }
        public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
        public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { g.fillTriangle(x1, y1, x2, y2, x3, y3); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getColor() { return g.getColor(); }
        public Font getFont() { return g.getFont(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void setColor(int c) { g.setColor(c); }
        public void setFont(Font f) { g.setFont(f); }
        public void translate(int x, int y) { g.translate(x, y); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
    }

    /** Runs r between two turns of the game's loop and waits for it; its failure is the caller's. */
    public static void onLoop(final Runnable r) {
        final Throwable[] done = new Throwable[1];
        Display.getDisplay(DChocMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                    done[0] = new Throwable();
                } catch (Throwable e) {
                    done[0] = e;
                }
            }
        });
        waitFor("a turn of the loop", new Condition() {
            public boolean holds() {
                return done[0] != null;
            }
        });
        if (done[0].getClass() != Throwable.class) {
            throw new AssertionError(done[0]);
        }
    }

    /** The strings the game draws on one frame, painted between two turns of its loop. */
    public static String screenText() {
        final Recorder r = new Recorder();
        onLoop(new Runnable() {
            public void run() {
                DChocMIDlet.instance.paint(r);
            }
        });
        return r.text.toString();
    }

    private static boolean onMenu;

    /** Reaches the main menu with the sound off, booting the game on the first call. */
    public static void mainMenu() {
        if (!onMenu) {
            toMainMenu(false);
            onMenu = true;
        }
        waitForText("退出");
    }

    /** Whether the face with this text is the selected one (drawn in the highlight colour). */
    public static boolean selected(String entry) {
        return screenText().indexOf(">" + entry) != -1;
    }

    /** Moves the selection down to the face with the given text. */
    public static void select(String entry) {
        for (int i = 0; i < 12 && !selected(entry); i++) {
            press(DOWN);
        }
        if (!selected(entry)) {
            throw new AssertionError(entry + " not selected on the screen: " + screenText());
        }
    }

    /** On a selected sound list face: Fire turns the sound on (开), Fire again turns it off. */
    public static void toggleSoundOnAndOff() {
        press(FIRE);
        waitFor("sound on", new Condition() {
            public boolean holds() {
                return Device.getSoundLevel() == 3;
            }
        });
        waitForText("开");
        press(FIRE);
        waitFor("sound off", new Condition() {
            public boolean holds() {
                return Device.getSoundLevel() == 0;
            }
        });
    }

    /** Moves the selection down to the face with the given text and chooses it. */
    public static void choose(String entry) {
        select(entry);
        press(FIRE);
    }

    /**
     * Boots the game, skips the two splash screens with Fire, and answers the sound question
     * (face 0 yes, 2 no); it then waits for the main menu.
     */
    public static void toMainMenu(boolean sound) {
        toSoundQuestion();
        if (!sound) {
            press(DOWN);
        }
        press(FIRE);
        waitForText("剧情模式");
    }

    /** Boots the game and skips the two splash screens with Fire, up to the sound question. */
    public static void toSoundQuestion() {
        boot();
        waitFor("the pages", new Condition() {
            public boolean holds() {
                return unnamed.BubblePopperGame.menuOpen;
            }
        });
        // The splashes draw no text; Fire skips each. The second one alone lasts 5 s unskipped.
        waitFor("the sound question in time", new Condition() {
            public boolean holds() {
                if (screenText().indexOf("是否开启声音？") != -1) {
                    return true;
                }
                press(FIRE);
                sleep(200);
                return false;
            }
        }, 4800);
    }

    /** One frame, painted between two turns of the loop over a screen of the colour under, as ARGB pixels. */
    public static int[] frame(int under) {
        int w = Device.getScreenWidth(), h = Device.getScreenHeight();
        Image image = Image.createImage(w, h);
        final Graphics g = image.getGraphics();
        g.setColor(under);
        g.fillRect(0, 0, w, h);
        onLoop(new Runnable() {
            public void run() {
                DChocMIDlet.instance.paint(g);
            }
        });
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        return argb;
    }

    /** Whether a frame paints every pixel, so that nothing painted before shows through. */
    public static boolean coversScreen() {
        int[] argb = frame(0xFF00FF);
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] & 0xFFFFFF) == 0xFF00FF) {
                return false;
            }
        }
        return true;
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen shows the given text. */
    public static void waitForText(final String text) {
        try {
            waitFor("the text " + text, new Condition() {
                public boolean holds() {
                    return screenText().indexOf(text) != -1;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on the screen: " + screenText());
        }
    }
}
