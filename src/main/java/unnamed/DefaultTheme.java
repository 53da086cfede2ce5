package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The frame box of the positions. Smallest compiling form until the menu issue lands.
 */
public class DefaultTheme implements Renderer {
    public void setLevel(int level) {
    }

    public void setVolume(int volume) {
    }

    public void renderFrame(Graphics graphics, int x, int y, int w, int h) {
    }

    public void renderOverlay(Graphics graphics, int x, int y, int w, int h) {
    }
}
