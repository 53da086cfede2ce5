package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text in a colour with an optional outline. Only system fonts are used: the bitmap font
 * image and its metrics stream are null here.
 */
public class TextRenderer {
    private Font font;
    private int colour;
    /** -1 for no outline. */
    private int outline;

    public TextRenderer(Image image, DataInputStream metrics, Font font, int colour, int outline) throws IOException {
        this.font = font;
        this.colour = colour;
        this.outline = outline;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        if (outline != -1) {
            BubblePopperGame.drawOutlinedString(g, text, x, y, anchor, colour, outline);
        } else {
            g.setColor(colour);
            g.drawString(text, x, y, anchor);
        }
    }
}
