package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A carrier platform screen (GameScene's <tt>platform</tt>, GameScreen's <tt>ui</tt>).
 */
public interface Renderable
{
    int getMode();

    /** @return 0 while the platform runs, non-zero once it is done (4 for the compact layout) */
    int update(int dt);

    void paint(Graphics g);

    void pointerPressed(int key, int action);

    boolean hasAction(int action);

    void reset();

    String getLabel();

    int getSelectedIndex();
}
