package unnamed;

/**
 * The MIDlet that shows the pages.
 */
public interface GameHost
{
    /**
     * @param id 1 for the menu, 2 for the game
     */
    void switchScreen(int id);
}
