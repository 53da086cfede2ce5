/*
 * Holds the game's fixed int tables and size constants as statics, with no methods. stageTimes,
 * scale and tileSize are not final, so other code may reassign them; the derived constants below
 * are fixed once, when the class is first initialized.
 */
package unnamed;

/**
 * Contains static data tables for the game.
 */
public class GameData {
	/**
	 * Five values, rising from 52 to 88.
	 */
	public static final int[] levelThresholds = { 52, 62, 70, 78, 88 };
	/**
	 * Four rows of 18 reward values.
	 */
	public static final int[][] levelRewards = {
		{ 2000, 4500, 1800, 3000, 1000, 2000, 1000, 1800, 1900,
			3000, 1200, 1500, 11000, 16000, 6000, 10000, 1400, 2200 },
		{ 2300, 3500, 1000, 1500, 1100, 1700, 900, 1500, 3200, 5000,
			900, 1300, 15000, 19000, 1600, 2200, 1500, 2000 },
		{ 4500, 6300, 1300, 2000, 1400, 2200, 1000, 4300, 800,
			1400, 1200, 1800, 10000, 13000, 600, 1200, 1000, 1600 },
		{ 1000, 1600, 1100, 2000, 2000, 3200, 700, 1500, 1300, 2000,
			500, 900, 12000, 17000, 600, 1200, 1500, 2200 }

	};
	public static final int[] itemCodes = { 12, 7, 21, 4, 36, 2, 52, 1, 75, 0 };
	public static final int[] prices = { 1000, 40, 80, 150, 280 };
	/**
	 * Each row has three ints: the first column runs 0 to 3, the second is 1, 5 or 7, and the
	 * third may be negative.
	 */
	public static final int[][] exchangeRules = {
		{ 0, 1, 3 }, { 0, 5, 0 }, { 0, 7, -5 },
		{ 1, 1, 2 }, { 1, 5, 1 }, { 1, 7, 8 },
		{ 2, 1, 5 }, { 2, 5, 7 },
		{ 3, 1, 4 }, { 3, 5, 6 }
	};
	/**
	 * 36 entries, one for each of the 4 × 9 lists in stageLayout; the zeros fall at positions 3
	 * and 6 of each nine, where the single-id lists are.
	 */
	public static int[] stageTimes = {
		200, 275, 250, 0, 250, 200, 0, 275, 125, 275, 325, 375, 0, 300, 275, 0, 400, 500,
		300, 350, 375, 0, 350, 450, 0, 325, 300, 225, 350, 300, 0, 350, 350, 0, 300, 400
	};
	/**
	 * Contains the stage set: four groups of nine stage id lists.
	 */
	public static final int[][][] stageLayout = {
		{ { 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8, 9 }, { 10, 11 }, { 12 },
			{ 13, 14 }, { 15, 16 } },
		{ { 17, 18 }, { 19, 20 }, { 21, 22 }, { 23 }, { 24, 25 }, { 26, 27 },
			{ 28 }, { 29, 30 }, { 31, 32 } },
		{ { 33, 34 }, { 35, 36 }, { 37, 38 }, { 39 }, { 40, 41 }, { 42, 43 },
			{ 44 }, { 45, 46 }, { 47, 48 } },
		{ { 49, 50 }, { 51, 52 }, { 53, 54 }, { 55 }, { 56, 57 }, { 58, 59 },
			{ 60 }, { 61, 62 }, { 63 } }};
	public static int scale = 256;
	public static int tileSize = 16;
	
	/**
	 * This is computed once at class init as 16 >> 1 = 8, so it does not follow later changes to
	 * tileSize. It relies on tileSize being declared above it.
	 */
	public static final int halfTile = tileSize >> 1;
	/**
	 * Multiplication binds tighter than the shift: 13000 * 256 = 3328000, and >> 8 gives 13000.
	 * The value is fixed at class init.
	 */
	public static final int maxHeight = 13000 * scale >> 8;
}
