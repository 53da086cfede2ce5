package unnamed;

/**
 * The popup of menu nodes 27 and 29, which the menu level does not load.
 */
public class MenuHolder {
    public void reset() {
    }
}
