/*
 * Declares the level, volume, frame and overlay drawing calls a renderer implements.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderer
{
    void setLevel(int level);

    void setVolume(int volume);

    void renderFrame(Graphics graphics, int x, int y, int w, int h);

    void renderOverlay(Graphics graphics, int x, int y, int w, int h);
}
