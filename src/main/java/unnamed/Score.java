package unnamed;

/**
 * Holds static game state values.
 */
public class Score { 

	/**
	 * Score table data
	 */
	public static final int[] scoreTable = null;
	/**
	 * Level table data
	 */
	public static final int[] levelTable = null;
	/**
	 * Bonus table data
	 */
	public static final int[] bonusTable = null;
	/**
	 * The score counter
	 */
	private static int score;
	/**
	 * Starts at -1, while the other counters start at zero.
	 */
	private static int lastState = -1;
	/**
	 * Whether the game is paused
	 */
	private static boolean paused = false;
	private static int lives = 0;
	private static int level = 0;
	
	/**
	 * Returns the score
	 * 
	 * @return a score value
	 */
	public static int getScore() {
		return score;
	}
	/**
	 * Returns whether the game is paused
	 * 
	 * @return a boolean true/false value
	 */
	public static boolean isPaused() {
		return paused;
	}
}
