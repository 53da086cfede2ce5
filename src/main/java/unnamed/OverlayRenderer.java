package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game background and in-game loading bar. Smallest compiling form until the game issue lands.
 */
public class OverlayRenderer {
    public static boolean invalidated;

    public static void reset() {
    }

    public static void clear() {
    }

    public static void paintBackground(Graphics g) {
    }

    public static void paintItem(Graphics g, int pct, int from, int to) {
    }
}
