package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view controller of the menu: fills the positions that {@link GameScreen} builds and
 * carries out its menu commands.
 */
public interface Widget
{
    void addTextItem(int node, Position position, String text, Animation sprite, int mode);

    void addImageItem(int node, Position position, String text, Image image, int mode);

    void addAnimatedItem(int node, Position position, int face, int type, String text, Animation sprite,
        Image[] images, int code);

    void setupDialog(int node, Position position, int style, int faces, int data);

    void onWidgetMoved(Position position, int node, int code);

    void paintTransition(Graphics g, int pct, int from, int to, int fromGroup, int toGroup);

    void clear();

    void focus(int index);

    void refresh();

    void select(int mode);
}
