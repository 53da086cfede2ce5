package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget of a Level cell. Smallest compiling form until the menu issue lands.
 */
public class Position implements Renderable {
    public static void setFonts(TextRenderer highlight, TextRenderer small, TextRenderer normal) {
    }

    public static void setAnimations(Animation left, Animation right) {
    }

    public static void setSecondaryAnimations(Animation up, Animation down) {
    }

    public static void fillBackground(Graphics g, int x, int y, int w, int h, int top, int bottom, int mode) {
        g.setColor(top);
        g.fillRect(x, y, w, h);
    }

    public void setup(int style, int faces, int data) {
    }

    public void setIcons(Animation left, Animation right) {
    }

    public void setRenderer(Renderer renderer) {
    }

    public void setTitle(String text, Animation sprite, int mode) {
    }

    public void setTitleImage(String text, Image image, int mode) {
    }

    public void setExtent(int code, int softkey) {
    }

    public void addImageItem(int face, int type, String text, Image[] images, int code) {
    }

    public void addSpriteItem(int face, int type, String text, Animation sprite, int code) {
    }

    public void addImageList(int face, String text, Image[] images, String[] options, Image[] optionImages, int code) {
    }

    public void addSpriteList(int face, String text, Animation sprite, String[] options, Animation optionSprite, int code) {
    }

    public void addImageGrid(int face, String text, Image[] images, int value, int max, int code) {
    }

    public void addSpriteGrid(int face, String text, Animation sprite, int value, int max, int code) {
    }

    public void addImagePair(int style, int cursor, String text, String text2, Image[] images, int value, int code) {
    }

    public void addSpritePair(int style, int cursor, String text, String text2, Animation sprite, int value, int code) {
    }

    public void setLabels(TextRenderer title, TextRenderer left, TextRenderer right) {
    }

    public void setSelected(int face) {
    }

    public void setScore(int score) {
    }

    public void setItemState(int face, int value) {
    }

    public int getItemState(int face) {
        return 0;
    }

    public int getCount() {
        return 0;
    }

    public int getStyle() {
        return 0;
    }

    public int getLayoutMode() {
        return 0;
    }

    public int measureWidth(int maxWidth) {
        return maxWidth;
    }

    public int measureHeight(int width, int maxHeight) {
        return maxHeight;
    }

    public void setArea(int x, int y, int w, int h) {
    }

    public void setState(int state) {
    }

    public int getState() {
        return 0;
    }

    public void activate() {
    }

    public void pointerMoved(int key, int action) {
    }

    public int[] press(int dt) {
        return null;
    }

    public void dispose() {
    }

    public void paint(Graphics g) {
    }

    public int getMode() {
        return 0;
    }

    public int update(int dt) {
        return 1;
    }

    public void pointerPressed(int key, int action) {
    }

    public boolean hasAction(int action) {
        return false;
    }

    public void reset() {
    }

    public String getLabel() {
        return null;
    }

    public int getSelectedIndex() {
        return -1;
    }
}
