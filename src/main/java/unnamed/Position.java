package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget of a Level cell: an optional title, then faces indexed by the number the
 * caller gives. A face is a plain item, a choice list, a number or a pair of texts with a
 * cursor; a face with no text, image or animation is not shown and cannot be selected. The
 * state is the index of the selected face. Keys are latched by {@link #pointerMoved} and acted
 * on in {@link #press}, which reports chosen codes to the Level.
 * <p>
 * A plain Position is also the "no platform" {@link Renderable}: no label, nothing enabled,
 * done at once.
 */
public class Position implements Renderable {
    private static final int ITEM = 0, LIST = 1, NUMBER = 2, PAIR = 3;
    /** Inner margin of the area, and the gap between two faces. */
    private static final int PAD = 6, GAP = 2;
    private static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6,
        FIRE = Canvas.KEY_NUM5;

    private static TextRenderer fontHighlight, fontSmall, fontNormal;
    private static Animation markLeft, markRight, arrowUp, arrowDown;

    /** One face; lines, top and height are set by {@link Position#layout}. */
    private static class Face {
        int kind, code, value, max;
        String text, text2;
        String[] options;
        Image[] images;
        Animation anim;
        String[] lines;
        int top, height;
    }

    private int style, layoutMode;
    private Renderer renderer;
    /** Fonts set by setLabels (null = the shared ones), and those in use (title, item, highlight). */
    private TextRenderer titleFont, itemFont, selectedFont, tf, nf, hf;
    private String title;
    private Image titleImage;
    private Animation titleAnim, iconLeft, iconRight;
    private boolean hasScore;
    private int score;
    private int[] softCodes = { -1, -1 };
    private Face[] faces = new Face[0];
    private int selected, initial;
    private int x, y, w, h;
    /** Layout for the width w: title block height, face row height, marker room, faces' height. */
    private String[] titleLines;
    private int head, lineH, mark, content;
    /** True until the faces are laid out for the current width and fonts. */
    private boolean dirty = true;
    /** Pixels the face list is scrolled up. */
    private int scroll;
    private int latched;
    private boolean hasKey;

    /** Sets the fonts of all positions: the selected face, scores and values, everything else. */
    public static void setFonts(TextRenderer highlight, TextRenderer small, TextRenderer normal) {
        fontHighlight = highlight;
        fontSmall = small;
        fontNormal = normal;
    }

    /** Sets the default markers drawn beside the selected face. */
    public static void setAnimations(Animation left, Animation right) {
        markLeft = left;
        markRight = right;
    }

    /** Sets the arrows shown when the list goes on above or below. */
    public static void setSecondaryAnimations(Animation up, Animation down) {
        arrowUp = up;
        arrowDown = down;
    }

    /** Fills a rectangle with a vertical gradient from the top to the bottom colour. */
    public static void fillBackground(Graphics g, int x, int y, int w, int h, int top, int bottom, int mode) {
        if (top == bottom || h < 2) {
            g.setColor(top);
            g.fillRect(x, y, w, h);
            return;
        }
        for (int i = 0; i < h; i++) {
            g.setColor(mix(top, bottom, i, h - 1));
            g.fillRect(x, y + i, w, 1);
        }
    }

    /** The colour n/d of the way from a to b. */
    static int mix(int a, int b, int n, int d) {
        int c = 0;
        for (int s = 0; s <= 16; s += 8) {
            int ca = (a >> s) & 0xFF;
            c |= (ca + (((b >> s) & 0xFF) - ca) * n / d) << s;
        }
        return c;
    }

    /** Sets the style, the number of face slots and the layout mode. */
    public void setup(int style, int faces, int layoutMode) {
        this.style = style;
        this.layoutMode = layoutMode;
        this.faces = new Face[faces];
        dirty = true;
    }

    /** Sets this position's markers beside the selected face, instead of the defaults. */
    public void setIcons(Animation left, Animation right) {
        iconLeft = left;
        iconRight = right;
        dirty = true;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setTitle(String text, Animation sprite, int mode) {
        title = text;
        titleAnim = sprite;
        titleImage = null;
        dirty = true;
    }

    public void setTitleImage(String text, Image image, int mode) {
        title = text;
        titleImage = image;
        titleAnim = null;
        dirty = true;
    }

    /** Gives a softkey (0 left, 1 right) a code; -1 = none. */
    public void setSoftkey(int code, int softkey) {
        softCodes[softkey] = code;
    }

    public void addImageItem(int face, int type, String text, Image[] images, int code) {
        add(face, ITEM, text, null, null, images, null, 0, 0, code);
    }

    public void addSpriteItem(int face, int type, String text, Animation sprite, int code) {
        add(face, ITEM, text, null, null, null, sprite, 0, 0, code);
    }

    public void addImageList(int face, String text, Image[] images, String[] options, Image[] optionImages, int code) {
        add(face, LIST, text, null, options, images, null, 0, 0, code);
    }

    public void addSpriteList(int face, String text, Animation sprite, String[] options, Animation optionSprite, int code) {
        add(face, LIST, text, null, options, null, sprite, 0, 0, code);
    }

    public void addImageGrid(int face, String text, Image[] images, int value, int max, int code) {
        add(face, NUMBER, text, null, null, images, null, value, max, code);
    }

    public void addSpriteGrid(int face, String text, Animation sprite, int value, int max, int code) {
        add(face, NUMBER, text, null, null, null, sprite, value, max, code);
    }

    /** Adds a pair of texts with a cursor (value 0 = first, 1 = second) on one of them. */
    public void addImagePair(int face, int layout, String text, String text2, Image[] images, int value, int code) {
        add(face, PAIR, text, text2, null, images, null, value, 1, code);
    }

    public void addSpritePair(int face, int layout, String text, String text2, Animation sprite, int value, int code) {
        add(face, PAIR, text, text2, null, null, sprite, value, 1, code);
    }

    /** Puts a face in its slot, growing the slots if the index lies beyond them. */
    private void add(int face, int kind, String text, String text2, String[] options, Image[] images, Animation anim,
        int value, int max, int code) {
        if (face >= faces.length) {
            Face[] grown = new Face[face + 1];
            System.arraycopy(faces, 0, grown, 0, faces.length);
            faces = grown;
        }
        Face f = new Face();
        f.kind = kind;
        f.text = text == null ? "" : text;
        f.text2 = text2 == null ? "" : text2;
        f.options = options == null ? new String[0] : options;
        f.images = images;
        f.anim = anim;
        f.value = value;
        f.max = kind == LIST ? f.options.length - 1 : max;
        f.code = code;
        faces[face] = f;
        dirty = true;
    }

    /** Replaces the fonts of the title, the faces and the selected face; null keeps one. */
    public void setLabels(TextRenderer title, TextRenderer item, TextRenderer selected) {
        if (title != null) {
            titleFont = title;
        }
        if (item != null) {
            itemFont = item;
        }
        if (selected != null) {
            selectedFont = selected;
        }
        dirty = true;
    }

    /** Sets the face that {@link #activate} selects when the state names no shown face. */
    public void setSelected(int face) {
        initial = face;
        selected = face;
    }

    /** Shows a score line under the title. */
    public void setScore(int score) {
        this.score = score;
        hasScore = true;
        dirty = true;
    }

    /** Sets a list's option, a number's or pair's value, or a plain item's flag. */
    public void setItemState(int face, int value) {
        if (face >= 0 && face < faces.length && faces[face] != null) {
            faces[face].value = value;
        }
    }

    public int getItemState(int face) {
        return face >= 0 && face < faces.length && faces[face] != null ? faces[face].value : 0;
    }

    public int getCount() {
        return faces.length;
    }

    public int getStyle() {
        return style;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** The width the content needs, at most maxWidth. */
    public int measureWidth(int maxWidth) {
        if (layout(maxWidth) == 0) {
            return maxWidth;
        }
        int m = Math.max(textWidth(title, tf), Math.max(size(titleImage, true), size(titleAnim, true)));
        for (int i = 0; i < faces.length; i++) {
            if (isShown(i)) {
                Face f = faces[i];
                int fw = textWidth(f.text, null) + (f.kind == PAIR ? PAD + textWidth(f.text2, null)
                    : f.kind == NUMBER ? PAD + textWidth(String.valueOf(f.max), fontSmall) : 0);
                for (int j = 0; j < f.options.length; j++) {
                    fw = Math.max(fw, textWidth(f.text, null) + PAD + textWidth(f.options[j], fontSmall));
                }
                m = Math.max(m, Math.max(fw + 2 * mark, Math.max(size(image(f, false), true), size(f.anim, true))));
            }
        }
        return Math.min(maxWidth, m + 2 * PAD);
    }

    /** The height the content needs at the given width, at most maxHeight. */
    public int measureHeight(int width, int maxHeight) {
        int total = layout(width);
        return total == 0 ? maxHeight : Math.min(maxHeight, total);
    }

    public void setArea(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        dirty = true;
    }

    public void setState(int state) {
        selected = state;
    }

    public int getState() {
        return selected;
    }

    /** Clears latched keys, makes the selection a shown face and scrolls it into view. */
    public void activate() {
        hasKey = false;
        if (!isShown(selected)) {
            selected = isShown(initial) ? initial : next(selected, 1);
        }
        scroll = 0;
        reveal(1);
    }

    /** Latches a key press or repeat; press(dt) acts on it. */
    public void pointerMoved(int key, int action) {
        if (action == 0 || action == 2) {
            latched = key;
            hasKey = true;
        }
    }

    /**
     * Updates the animations and acts on the latched key.
     *
     * @return {1, code} for a face chosen (or changed) whose code is not -1, {0, code} for a
     *         softkey's code, else null
     */
    public int[] press(int dt) {
        update(titleAnim, dt);
        update(icon(iconLeft, markLeft), dt);
        update(icon(iconRight, markRight), dt);
        update(arrowUp, dt);
        update(arrowDown, dt);
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] != null) {
                update(faces[i].anim, dt);
            }
        }
        if (!hasKey) {
            return null;
        }
        hasKey = false;
        int key = Device.getKeyCode(latched);
        if (latched == -6 || latched == -7) {
            int code = softCodes[latched == -6 ? 0 : 1];
            if (code == -1) {
                return null;
            }
            if (Device.getCodeType(code) != 1) {
                return new int[] { 0, code };
            }
            key = FIRE;
        }
        if (key == UP || key == DOWN) {
            move(key == UP ? -1 : 1);
            return null;
        }
        if (!isShown(selected)) {
            return null;
        }
        Face f = faces[selected];
        if (key == LEFT || key == RIGHT) {
            if (f.kind == ITEM || !step(f, key == RIGHT ? 1 : -1)) {
                return null;
            }
        } else if (key == FIRE) {
            if (f.kind == LIST) {
                step(f, 1);
            }
        } else {
            return null;
        }
        return f.code == -1 ? null : new int[] { 1, f.code };
    }

    /** Moves a value by d: lists wrap round, numbers and pairs stop at 0 and max. */
    private static boolean step(Face f, int d) {
        int v = f.value + d;
        if (f.kind == LIST) {
            v = f.max < 0 ? 0 : (v + f.max + 1) % (f.max + 1);
        } else {
            v = Math.max(0, Math.min(f.max, v));
        }
        boolean changed = v != f.value;
        f.value = v;
        return changed;
    }

    /** Up/Down: scrolls a face taller than the view a line at a time, else selects the next shown face. */
    private void move(int dir) {
        int view = viewHeight();
        if (isShown(selected) && view > 0) {
            Face f = faces[selected];
            if (dir > 0 && f.top + f.height > scroll + view) {
                scroll = Math.min(scroll + lineH, f.top + f.height - view);
                return;
            }
            if (dir < 0 && f.top < scroll) {
                scroll = Math.max(scroll - lineH, f.top);
                return;
            }
        }
        int n = next(selected, dir);
        // A single shown face (a text page) stops at its ends instead of wrapping round.
        if (n != selected) {
            selected = n;
            reveal(dir);
        }
    }

    /** The next shown face after from in direction dir, wrapping round; from if none. */
    private int next(int from, int dir) {
        int n = faces.length;
        for (int i = 1; i <= n; i++) {
            int j = ((from + dir * i) % n + n) % n;
            if (isShown(j)) {
                return j;
            }
        }
        return from;
    }

    /** Scrolls the selected face into view; a face taller than the view shows its start (or end, going up). */
    private void reveal(int dir) {
        int view = viewHeight();
        if (!isShown(selected) || view <= 0) {
            return;
        }
        Face f = faces[selected];
        if (f.height > view) {
            scroll = dir < 0 ? f.top + f.height - view : f.top;
        } else if (f.top < scroll) {
            scroll = f.top;
        } else if (f.top + f.height > scroll + view) {
            // Start the view at a face's top, so that no face is cut at the top.
            scroll = f.top;
            for (int i = selected; --i >= 0; ) {
                if (isShown(i) && faces[i].top >= f.top + f.height - view) {
                    scroll = faces[i].top;
                }
            }
        }
    }

    private boolean isShown(int i) {
        if (i < 0 || i >= faces.length || faces[i] == null) {
            return false;
        }
        Face f = faces[i];
        return f.text.length() > 0 || f.text2.length() > 0 || f.options.length > 0
            || f.anim != null || image(f, false) != null;
    }

    /** True if the face does something when chosen, so its selection is highlighted. */
    private static boolean acts(Face f) {
        return f.code != -1 || f.kind != ITEM;
    }

    /** Drops images, animations and texts: the cell is gone. */
    public void dispose() {
        faces = new Face[0];
        title = null;
        titleImage = null;
        titleAnim = iconLeft = iconRight = null;
        dirty = true;
    }

    /** Draws the frame, title, score, faces and scroll arrows within the area. */
    public void paint(Graphics g) {
        if (renderer != null) {
            renderer.renderFrame(g, x, y, w, h);
        } else {
            // Without a renderer a plain box, so that nothing painted before shows through.
            fillBackground(g, x, y, w, h, 0xFFFFFF, 0xFFFFFF, 0);
            g.setColor(0);
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (dirty && layout(w) == 0) {
            return;
        }
        int cx = x + (w >> 1);
        int top = y + PAD;
        if (titleImage != null) {
            g.drawImage(titleImage, cx, top, Graphics.TOP | Graphics.HCENTER);
            top += titleImage.getHeight();
        }
        if (titleAnim != null) {
            titleAnim.paint(g, cx, top, Graphics.TOP | Graphics.HCENTER);
            top += titleAnim.getHeight();
        }
        for (int i = 0; i < titleLines.length; i++) {
            tf.drawString(g, titleLines[i], cx, top, Graphics.TOP | Graphics.HCENTER);
            top += tf.getHeight();
        }
        if (hasScore) {
            fontSmall.drawString(g, String.valueOf(score), cx, top, Graphics.TOP | Graphics.HCENTER);
        }
        int listTop = y + PAD + head;
        int view = viewHeight();
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, listTop, w, view);
        for (int i = 0; i < faces.length; i++) {
            if (isShown(i)) {
                paintFace(g, faces[i], listTop + faces[i].top - scroll, i == selected);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        if (scroll > 0 && arrowUp != null) {
            arrowUp.paint(g, x + w - PAD, listTop, Graphics.TOP | Graphics.RIGHT);
        }
        if (scroll + view < content && arrowDown != null) {
            arrowDown.paint(g, x + w - PAD, listTop + view, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void paintFace(Graphics g, Face f, int fy, boolean sel) {
        boolean lit = sel && acts(f);
        TextRenderer tr = lit ? hf : nf;
        int left = x + PAD + mark, right = x + w - PAD - mark, mid = fy + (f.height >> 1);
        if (lit) {
            if (renderer != null) {
                renderer.renderOverlay(g, x + PAD, fy, w - 2 * PAD, f.height);
            }
            Animation a = icon(iconLeft, markLeft), b = icon(iconRight, markRight);
            if (a != null) {
                a.paint(g, x + PAD, mid, Graphics.LEFT | Graphics.VCENTER);
            }
            if (b != null) {
                b.paint(g, x + w - PAD, mid, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        Image img = image(f, lit);
        if (img != null) {
            g.drawImage(img, x + (w >> 1), mid, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (f.anim != null) {
            f.anim.paint(g, x + (w >> 1), mid, Graphics.HCENTER | Graphics.VCENTER);
        }
        int ty = mid - (f.kind == ITEM ? f.lines.length * lineH : lineH) / 2;
        if (f.kind == ITEM) {
            boolean block = f.lines.length > 1;
            for (int i = 0; i < f.lines.length; i++) {
                tr.drawString(g, f.lines[i], block ? left : x + (w >> 1), ty + i * lineH,
                    Graphics.TOP | (block ? Graphics.LEFT : Graphics.HCENTER));
            }
            return;
        }
        tr.drawString(g, f.text, left, ty, Graphics.TOP | Graphics.LEFT);
        if (f.kind == PAIR) {
            tr.drawString(g, f.text2, right, ty, Graphics.TOP | Graphics.RIGHT);
            int cw = tr.stringWidth(f.value == 0 ? f.text : f.text2);
            g.fillRect(f.value == 0 ? left : right - cw, ty + lineH - 2, cw, 2);
        } else {
            String v = f.kind == NUMBER ? String.valueOf(f.value)
                : f.value >= 0 && f.value < f.options.length ? f.options[f.value] : null;
            fontSmall.drawString(g, v == null ? "" : v, right, ty, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Lays the title and faces out for the given width.
     *
     * @return the whole height the content needs, or 0 while the fonts are not set
     */
    private int layout(int width) {
        tf = titleFont != null ? titleFont : fontNormal;
        nf = itemFont != null ? itemFont : fontNormal;
        hf = selectedFont != null ? selectedFont : fontHighlight;
        if (fontSmall == null || tf == null || nf == null || hf == null) {
            return 0;
        }
        lineH = Math.max(nf.getHeight(), hf.getHeight());
        mark = Math.max(size(icon(iconLeft, markLeft), true), size(icon(iconRight, markRight), true)) + GAP;
        titleLines = wrap(title, width - 2 * PAD, tf, tf);
        head = titleLines.length * tf.getHeight() + size(titleImage, false) + size(titleAnim, false)
            + (hasScore ? fontSmall.getHeight() : 0);
        content = 0;
        for (int i = 0; i < faces.length; i++) {
            if (isShown(i)) {
                Face f = faces[i];
                f.top = content;
                f.lines = wrap(f.text, width - 2 * (PAD + mark), nf, hf);
                int rows = f.kind == ITEM ? f.lines.length : 1;
                f.height = Math.max(rows * lineH, Math.max(size(image(f, false), false), size(f.anim, false)));
                content += f.height + GAP;
            }
        }
        // A layout for another width (a measure) leaves the area's layout to be done again.
        dirty = width != w;
        return head + content + 2 * PAD;
    }

    private int viewHeight() {
        if (dirty) {
            layout(w);
        }
        return dirty ? 0 : h - 2 * PAD - head;
    }

    /** Breaks a text into lines no wider than width in either font, at spaces where it can. */
    static String[] wrap(String s, int width, TextRenderer a, TextRenderer b) {
        Vector v = new Vector();
        int n = s == null ? 0 : s.length();
        int start = 0;
        while (start < n) {
            int end = start, space = -1;
            while (end < n && s.charAt(end) != '\n'
                && Math.max(a.stringWidth(s.substring(start, end + 1)), b.stringWidth(s.substring(start, end + 1))) <= width) {
                if (s.charAt(end) == ' ') {
                    space = end;
                }
                end++;
            }
            if (end < n && s.charAt(end) != '\n' && space > start) {
                end = space;
            } else if (end == start && s.charAt(end) != '\n') {
                end++;
            }
            v.addElement(s.substring(start, end));
            start = end < n && (s.charAt(end) == '\n' || s.charAt(end) == ' ') ? end + 1 : end;
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    /** The face's image: the second one for a highlighted face when there is one. */
    private static Image image(Face f, boolean lit) {
        Image[] im = f.images;
        return im == null || im.length == 0 ? null : lit && im.length > 1 && im[1] != null ? im[1] : im[0];
    }

    private int textWidth(String s, TextRenderer tr) {
        if (s == null) {
            return 0;
        }
        return tr != null ? tr.stringWidth(s) : Math.max(nf.stringWidth(s), hf.stringWidth(s));
    }

    /** The width (wide) or height of an Image or Animation; 0 for null. */
    private static int size(Object o, boolean wide) {
        if (o instanceof Image) {
            return wide ? ((Image) o).getWidth() : ((Image) o).getHeight();
        }
        return o == null ? 0 : wide ? ((Animation) o).getWidth() : ((Animation) o).getHeight();
    }

    private static void update(Animation a, int dt) {
        if (a != null) {
            a.update(dt);
        }
    }

    private static Animation icon(Animation own, Animation shared) {
        return own != null ? own : shared;
    }

    // Renderable: a plain Position is the "no platform" answer.

    public int getMode() {
        return 0;
    }

    /** Done at once: there is no platform to run. */
    public int update(int dt) {
        return 1;
    }

    public void pointerPressed(int key, int action) {
        pointerMoved(key, action);
    }

    public boolean hasAction(int action) {
        return false;
    }

    /** Goes back to the first face. */
    public void reset() {
        hasKey = false;
        selected = isShown(0) ? 0 : next(0, 1);
        scroll = 0;
    }

    public String getLabel() {
        return null;
    }

    public int getSelectedIndex() {
        return -1;
    }
}
