package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The how-to-play pages. Smallest compiling form until the game issue lands.
 */
public class SubMenu {
    public int result;

    public SubMenu(Settings settings) {
    }

    public void load(int step) {
    }

    public void enter() {
    }

    public int update(int dt) {
        return 0;
    }

    public void paint(Graphics g) {
    }

    public void pointerPressed(int key, int action) {
    }

    public void close() {
    }
}
