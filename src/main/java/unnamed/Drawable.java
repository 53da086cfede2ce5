package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A <code>Drawable</code> is an object that can be drawn into a given area.
 */
public interface Drawable {
	/**
	 * Draws the <code>Drawable</code> on a graphics context and position.
	 * 
	 * @param g
	 * 		a graphics context
	 * @param x
	 * 		a horizontal position
	 * @param y
	 * 		a vertical position
	 * @param pct
	 * 		a progress, 0..100
	 * @param mode
	 * 		2 to centre on the position, any other value to clear the screen and centre on it
	 */
	void draw(Graphics g, int x, int y, int pct, int mode);

	/**
	 * Returns the <code>TextRenderer</code>s used by the <code>Drawable</code>.
	 * 
	 * @return
	 * 		the fonts
	 */
	TextRenderer[] getFonts();
	/**
	 * Refreshes the <code>Drawable</code>.
	 */
	void refresh();

	/**
	 * Selects an element of the <code>Drawable</code>.
	 * 
	 * @param index
	 * 		an element index
	 */
	void select(int index);
}
