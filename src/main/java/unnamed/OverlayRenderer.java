package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import md.DCFiesta2Go;

/**
 * The game background and the in-game loading bar. The background (a plain fill with a pattern
 * of rings) is drawn once into an off-screen image and copied from there on every paint.
 */
public class OverlayRenderer {
    /** Set by GameScene; the next paint then draws the whole background again. */
    public static boolean invalidated;
    /** The drawn background, null until the next paint. */
    private static Image cache;

    /** Before a new play load: the play screen starts from a freshly drawn background. */
    public static void reset() {
        invalidated = true;
    }

    /** Drops the drawn background to free its memory. */
    public static void clear() {
        cache = null;
    }

    public static void paintBackground(Graphics g) {
        int w = Device.getScreenWidth();
        int h = Device.getScreenHeight();
        if (cache == null || invalidated || cache.getWidth() != w || cache.getHeight() != h) {
            cache = Image.createImage(w, h);
            Graphics b = cache.getGraphics();
            b.setColor(0x102050);
            b.fillRect(0, 0, w, h);
            b.setColor(0x1C3470);
            // Rings on a grid, every other row shifted by half a step.
            for (int y = 0, row = 0; y < h + 24; y += 24, row++) {
                for (int x = (row & 1) * 12; x < w + 24; x += 24) {
                    b.drawArc(x - 8, y - 8, 16, 16, 0, 360);
                }
            }
            invalidated = false;
        }
        g.drawImage(cache, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The in-game loading bar: the background with a progress bar at pct percent (0..100) in the
     * middle of the screen. from and to are the nodes being left and entered.
     */
    public static void paintItem(Graphics g, int pct, int from, int to) {
        paintBackground(g);
        pct = Math.max(0, Math.min(100, pct));
        DCFiesta2Go.drawProgressBar(g, Device.getScreenWidth() / 2, Device.getScreenHeight() / 2, pct, 2);
    }
}
