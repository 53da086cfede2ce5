package unnamed;

/**
 * The minigame's dialog, only reached behind GameScreen.FEATURE_FLAG (false).
 */
public class Panel {
    private Position menu = new Position();

    public Position getMenu() {
        return menu;
    }
}
