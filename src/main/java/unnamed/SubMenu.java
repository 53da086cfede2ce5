package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The how-to-play pages shown before the first game: the title (text 20) and one page for each
 * of the texts 21..25. Left/Up and Right/Down turn the pages, Fire turns to the next page and on
 * the last page leaves; the right softkey leaves at once.
 */
public class SubMenu {
    static final int PAGES = 5;
    /** The key pressed since the last update (Device.getKeyCode), 0 for none. */
    public int result;
    private Settings settings;
    private int page;
    /** The wrapped lines of each page, made by load. */
    private String[][] lines;

    public SubMenu(Settings settings) {
        this.settings = settings;
    }

    /** Step n wraps page n to the screen width. */
    public void load(int step) {
        if (step == 0) {
            lines = new String[PAGES][];
        }
        if (step < PAGES) {
            TextRenderer font = settings.listener.getFonts()[1];
            lines[step] = Position.wrap(Device.getText(21 + step), Device.getScreenWidth() - 16, font, font);
        }
    }

    public void enter() {
        page = 0;
    }

    /** 0 while shown; 3 (to the level notice) when the player leaves. */
    public int update(int dt) {
        switch (result) {
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                if (page > 0) {
                    page--;
                }
                break;
            case Canvas.KEY_NUM5:
                if (page == PAGES - 1) {
                    return 3;
                }
                page++;
                break;
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                if (page < PAGES - 1) {
                    page++;
                }
                break;
            case -7:
                return 3;
        }
        return 0;
    }

    public void paint(Graphics g) {
        OverlayRenderer.paintBackground(g);
        TextRenderer[] fonts = settings.listener.getFonts();
        int w = Device.getScreenWidth();
        int h = Device.getScreenHeight();
        fonts[2].drawString(g, Device.getText(20), w / 2, 8, Graphics.TOP | Graphics.HCENTER);
        int y = 16 + fonts[2].getHeight();
        int line = fonts[1].getHeight() + 2;
        for (int i = 0; i < lines[page].length; i++, y += line) {
            fonts[1].drawString(g, lines[page][i], 8, y, Graphics.TOP | Graphics.LEFT);
        }
        String number = Device.formatString(Device.getText(26), new String[] { "" + (page + 1), "" + PAGES });
        fonts[1].drawString(g, number, w / 2, h - 3 * line, Graphics.TOP | Graphics.HCENTER);
        fonts[1].drawString(g, Device.getText(27), w / 2, h - 2 * line, Graphics.TOP | Graphics.HCENTER);
        fonts[1].drawString(g, Device.getText(39), w / 2, h - line, Graphics.TOP | Graphics.HCENTER);
    }

    public void pointerPressed(int key, int action) {
        if (action == 0) {
            result = Device.getKeyCode(key);
        }
    }

    /** Drops the wrapped pages. */
    public void close() {
        lines = null;
    }
}
