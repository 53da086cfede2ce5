package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The frame box of the positions: a shaded box with a two pixel border, and a bar behind the
 * selected face. The level picks the colours, the volume (0..100) how strong the bar is.
 */
public class DefaultTheme implements Renderer {
    /** Per level: box top, box bottom, border, bar. */
    private static final int[][] COLOURS = {
        { 0xA8E4FC, 0x5DB8E8, 0x1C4C8C, 0x2060C0 },
        { 0xFCE0A8, 0xE8A85D, 0x8C4C1C, 0xC06020 },
        { 0xC8F0B0, 0x78C860, 0x2C6C1C, 0x309030 },
    };
    private int[] colours = COLOURS[0];
    private int volume = 100;

    public void setLevel(int level) {
        colours = COLOURS[(level & 0x7FFFFFFF) % COLOURS.length];
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void renderFrame(Graphics graphics, int x, int y, int w, int h) {
        Position.fillBackground(graphics, x, y, w, h, colours[0], colours[1], 0);
        graphics.setColor(colours[2]);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public void renderOverlay(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(Position.mix(colours[1], colours[3], volume, 100));
        graphics.fillRect(x, y, w, h);
    }
}
