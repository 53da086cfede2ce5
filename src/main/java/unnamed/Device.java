package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import md.DChocMIDlet;

/**
 * The engine facade: the full-screen canvas of the MIDlet, its lifecycle, resources by id, the
 * text table, keys, sound and the softkey command registry.
 */
public class Device {
    /** Shortest frame of active play, in milliseconds. */
    private static final int FRAME_MS = 40;
    /** Time of one refresh of the display, in milliseconds. */
    private static final int REFRESH_MS = 16;
    private static long lastFlush;
    private static DChocMIDlet midlet;
    private static Screen screen;
    /** 0 hidden, 1 shown, 2 running. */
    private static int state;
    private static String[] texts;
    /** Softkey code → type. */
    private static Hashtable codeTypes = new Hashtable();
    private static int soundLevel = 3;
    private static Player music;

    /** The canvas: paints the MIDlet and hands it the keys. */
    public static class Screen extends Canvas {
        protected void paint(Graphics g) {
            midlet.paint(g);
        }

        protected void keyPressed(int key) {
            midlet.onPointer(key, 0);
        }

        protected void keyReleased(int key) {
            midlet.onPointer(key, 1);
        }

        protected void keyRepeated(int key) {
            midlet.onPointer(key, 2);
        }

        /** Paces active play: a frame that took less than the shortest frame waits for the rest. */
        public void onFrame(int ms) {
            if (ms < FRAME_MS) {
                try {
                    Thread.sleep(FRAME_MS - ms);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void setMidlet(DChocMIDlet m) {
        midlet = m;
    }

    /** The canvas; made full screen at first use, so its size is known before it is shown. */
    public static Screen getScreen() {
        if (screen == null) {
            screen = new Screen();
            screen.setFullScreenMode(true);
        }
        return screen;
    }

    /** Shows the canvas, in full screen or not. */
    public static void initialize(boolean fullScreen) {
        getScreen().setFullScreenMode(fullScreen);
        DChocMIDlet.setDisplay(screen);
    }

    /** First iteration of the loop: reads the text table. */
    public static void setup() {
        if (texts == null) {
            Vector lines = new Vector();
            byte[] data = loadResource("/text.txt");
            if (data != null) {
                try {
                    String all = new String(data, "UTF-8");
                    int start = 0;
                    for (int i = 0; i <= all.length(); i++) {
                        if (i == all.length() || all.charAt(i) == '\n') {
                            lines.addElement(all.substring(start, i));
                            start = i + 1;
                        }
                    }
                } catch (Exception e) {
                }
            }
            texts = new String[lines.size()];
            lines.copyInto(texts);
        }
    }

    /** 0 hidden, 1 shown, 2 running; showing brings the canvas back on the display. */
    public static void setState(int s) {
        if (s == 1 && screen != null) {
            DChocMIDlet.setDisplay(screen);
        }
        state = s;
    }

    /**
     * Repaints the canvas now. As on a phone's display, a frame lasts at least one refresh of the
     * screen, so the loop's frame times never come out at zero.
     */
    public static void flush() {
        if (screen != null && state != 0) {
            screen.repaint();
            screen.serviceRepaints();
        }
        long wait = lastFlush + REFRESH_MS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
        lastFlush = System.currentTimeMillis();
    }

    public static void pause() {
        state = 0;
    }

    public static void stop() {
        stopMusic();
    }

    public static void release() {
        stopMusic();
        cleanUp();
    }

    public static void cleanUp() {
        System.gc();
    }

    public static int getScreenWidth() {
        return getScreen().getWidth();
    }

    public static int getScreenHeight() {
        return getScreen().getHeight();
    }

    /** Height of the softkey bar at the bottom of the screen. */
    public static int getSoftkeyHeight() {
        return javax.microedition.lcdui.Font.getDefaultFont().getHeight() + 4;
    }

    /** Reads the resource with the given id. */
    public static byte[] loadResource(int id) {
        return loadResource("/" + id);
    }

    private static byte[] loadResource(String name) {
        try {
            InputStream in = Device.class.getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads the image with the given id, or null. */
    public static Image loadImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /** The text with the given id; a negative or unknown id gives null. */
    public static String getText(int id) {
        if (texts == null) {
            setup();
        }
        return id < 0 || id >= texts.length ? null : texts[id];
    }

    /** Replaces {0}, {1}, ... in text with the given arguments. */
    public static String formatString(String text, String[] args) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            int close = text.indexOf('}', i);
            if (text.charAt(i) == '{' && close > i + 1) {
                try {
                    int n = Integer.parseInt(text.substring(i + 1, close));
                    if (n >= 0 && n < args.length) {
                        sb.append(args[n]);
                        i = close + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }
            sb.append(text.charAt(i++));
        }
        return sb.toString();
    }

    /** Maps Fire to the key 5 and the arrows to the keys 2, 8, 4 and 6. */
    public static int getKeyCode(int key) {
        switch (key) {
        case -1:
            return Canvas.KEY_NUM2;
        case -2:
            return Canvas.KEY_NUM8;
        case -3:
            return Canvas.KEY_NUM4;
        case -4:
            return Canvas.KEY_NUM6;
        case -5:
            return Canvas.KEY_NUM5;
        default:
            return key;
        }
    }

    /** The game action of a key, 0 for none. */
    public static int getGameAction(int key) {
        try {
            return screen.getGameAction(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Plays a sound; loops -1 repeats it as the music until stopped. Nothing plays at sound level 0. */
    public static void playSound(int id, int loops) {
        if (soundLevel == 0 || getFeature(16) == null) {
            return;
        }
        try {
            InputStream in = Device.class.getResourceAsStream("/" + id + ".wav");
            Player p = Manager.createPlayer(in, "audio/x-wav");
            p.setLoopCount(loops);
            // a looping sound is the music and replaces the music playing; others play over it
            if (loops == -1) {
                stopMusic();
                music = p;
            }
            p.start();
        } catch (Exception e) {
        }
    }

    public static void stopMusic() {
        try {
            if (music != null) {
                music.close();
            }
        } catch (Exception e) {
        }
        music = null;
    }

    public static int getSoundLevel() {
        return soundLevel;
    }

    public static void setSoundLevel(int level) {
        soundLevel = level;
        if (level == 0) {
            stopMusic();
        }
    }

    /** Feature 16, sound support: the phone's media API (MMAPI), or null without it. */
    public static Object getFeature(int id) {
        if (id == 16) {
            try {
                return Class.forName("javax.microedition.media.Manager");
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /** Registers a softkey command: its code, its type (2 = back), its icon and count. */
    public static void registerSprite(int code, int type, Image icon, int n) {
        codeTypes.put(new Integer(code), new Integer(type));
    }

    /** The type of a softkey code, -1 if not registered. */
    public static int getCodeType(int code) {
        Integer t = (Integer) codeTypes.get(new Integer(code));
        return t == null ? -1 : t.intValue();
    }

    /** The carrier platform screen; here a Position that answers "no platform". */
    public static Renderable getPlatform() {
        return midlet.createPlatform();
    }

    /** Ends the carrier platform session of a game. */
    public static void finishSession() {
        Settings.clearSession();
    }
}
