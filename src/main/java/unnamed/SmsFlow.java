package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The menu's SMS screen (node 20). Smallest compiling form until the billing issue lands.
 */
public class SmsFlow {
    public static void setMessage(String message) {
    }

    public static int handleKey(int dt) {
        return 0;
    }

    public static void paint(Graphics g) {
    }

    public static void pointerPressed(int key, int action) {
    }
}
