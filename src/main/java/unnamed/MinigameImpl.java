package unnamed;

/**
 * The minigame GameScreen creates behind FEATURE_FLAG (false).
 */
public class MinigameImpl extends Minigame {
}
