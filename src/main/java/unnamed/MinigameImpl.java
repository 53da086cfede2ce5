package unnamed;

/**
 * The minigame GameScreen creates behind FEATURE_FLAG (false): smallest form.
 */
public class MinigameImpl extends Minigame {
}
