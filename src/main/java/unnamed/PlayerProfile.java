package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * PlayerProfile keeps local account information
 */
public class PlayerProfile {
	final int fameLevel;
	final int maxStars;
	final int cardSlots;
	final int postcardSlots;
	final int quizBit;
	final int trialBit;
	final int partyBit;
	final int clothesBit;
	final int creditBit;
	final int stampBit;
	final int postBit;
	final int fameBits;
	final int noneBit;
	final int flagBit;
	final int starBits;
	final int colorBits;
	final int scoreShift;
	final int genShift;
	final int sfgShift;
	final int sfxShift;
	final int musicShift;
	final int pageShift;
	final int stateShift;
	final int extraShift;
	/**
	 * The stored data, holding <tt>props</tt> under "props" and <tt>inventory</tt> under "inv".
	 */
	Hashtable settings;
	/**
	 * Integer properties by key.
	 */
	Hashtable props;
	/**
	 * Inventory items.
	 */
	Vector inventory;
	// indices into achievements
	private final int goalPlayParty;
	private final int goalSendPostcards5;
	private final int goalQuizGames;
	private final int goalFame2000;
	private final int goalFreeTrial;
	private final int goalStarParty2;
	private final int goalBuyAnother;
	private final int goalDevilSet;
	private final int goalFame10000;
	private final int goalCredits300;
	private final int goalStarParty3;
	private final int goalPostcards10;
	private final int goalBuyClothes;
	private final int goalFame25000;
	private final int goalCredits1500;
	private final int goalStarParty4;
	private final int goalStarParty5;
	
	/**
	 * Achievement descriptions.
	 */
	final String[] achievements;
	/**
	 * Number of achievements.
	 */
	private final int goalCount;
	/**
	 * Which achievements have been reached.
	 */
	boolean[] achieved;
	/**
	 * Groups of achievement indices.
	 */
	final int[][] goalGroups;
	int randomA;
	int randomB;
	/**
	 * A <tt>PlayerProfile</tt> constructor.
	 */
	public PlayerProfile() {
		fameLevel = 1;
		maxStars = 3;
		cardSlots = 4;
		postcardSlots = 4;
		quizBit = 1;
		trialBit = 1;
		partyBit = 1;
		clothesBit = 1;
		creditBit = 1;
		stampBit = 1;
		postBit = 1;
		fameBits = 8;
		noneBit = 0;
		flagBit = 1;
		starBits = 4;
		colorBits = 8;
		scoreShift = 12;
		genShift = 13;
		sfgShift = 14;
		sfxShift = 15;
		musicShift = 16;
		pageShift = 17;
		stateShift = 18;
		extraShift = 19;
		goalPlayParty = 0;
		goalSendPostcards5 = 1;
		goalQuizGames = 2;
		goalFame2000 = 3;
		goalFreeTrial = 4;
		goalStarParty2 = 5;
		goalBuyAnother = 6;
		goalDevilSet = 7;
		goalFame10000 = 8;
		goalCredits300 = 9;
		goalStarParty3 = 10;
		goalPostcards10 = 11;
		goalBuyClothes = 12;
		goalFame25000 = 13;
		goalCredits1500 = 14;
		goalStarParty4 = 15;
		goalStarParty5 = 16;
		achievements = (new String[] { "Play party game", "Send 5 postcards",
			"Play 3 quiz games", "Get 2000 fame points", "Try free trial",
			"Visit 2 star party", "Buy and play another party game",
			"Get full Devil of Angel clothes set", "Get 10000 fame points",
			"Get 300 credits", "Visit 3 star party", "Send 10 postcards",
			"Buy all clothes", "Get 25000 fame points", "Get 1500 credits",
			"Visit 4 star party", "Visit 5 star party" });
		// Follows the array, 17 entries. achieved holds one flag per description.
		goalCount = achievements.length;
		achieved = new boolean[goalCount];
		// Groups overlap: indices 6 to 9 appear in two groups and 11 in three. Every index is
		// below goalCount.
		goalGroups = (new int[][] { { 0 }, { 1, 2, 3, 4, 5 },
			{ 6, 7, 8, 9, 11, 10 }, { 6, 7, 8, 9, 11, 15 },
			{ 11, 12, 13, 14, 15 }, { 16 } });
		// Twice an int, so randomA is always even.
		randomA = Random.nextInt(3) * 2;
		randomB = Random.nextInt(2);
		// create empty data stores
		settings = new Hashtable();
		props = new Hashtable();
		inventory = new Vector();
		settings.put("props", props);
		settings.put("inv", inventory);
		// initial property values
		props.put("scr", new Integer(0));
		props.put("gen", new Integer(0));
		props.put("cig", new Integer(0xFF000000));
		props.put("ss", new Integer(0xFF000000));
		props.put("sc", new Integer(0xFF000000));
		props.put("ps", new Integer(0xFF000000));
		props.put("st", new Integer(0xFF000000));
		props.put("hr", new Integer(0xFF000000));
		props.put("ht", new Integer(0xFF000000));
		// "sfg" is stored whole, not through setBits, so it needs no earlier entry.
		setSfg(100000);
	}
	/**
	 * Sets bit 13 of the "gen" property.
	 * 
	 * @param generation
	 *            a new value, clamped to 0..1
	 */
	public void setGeneral(int generation) {
		// One bit at offset 13. Values of 1 or more set bit 13 (0x2000), and values of 0 or less
		// clear it. Other bits of "gen" are kept.
		setBits(generation, "gen", 1, genShift);
	}
	/**
	 * Generates a bitmask.
	 * 
	 * @param digits
	 *            a bitmask size
	 * @param start
	 *            a bitmask offset
	 * @return a bitmask with <tt>digits</tt> 1's starting at bit <tt>start</tt>, all other bits 0
	 */
	private int mask(int digits, int start) {
		// digits must be 0..31, since Java masks shift counts to five bits and 32 would yield 0.
		// For example, mask(1, 13) = 0x2000 and mask(4, 8) = 0xF00.
		return ~(0xFFFFFFFF << digits) << start;
	}
	/**
	 * Alters a range of bits of a property
	 * 
	 * @param value
	 *            a value, clamped to the range <tt>[0..2^bitCount-1]</tt>
	 * @param target
	 *            the property key
	 * @param bitCount
	 *            a length of bit range
	 * @param start
	 *            an offset of bit range's LSB
	 */
	private void setBits(int value, String target, int bitCount, int start) {
		// Example with bitCount 4: 20 becomes 15 and -3 becomes 0.
		if (value >= (1 << bitCount))
			value = (1 << bitCount) - 1;
		if (value < 0)
			value = 0;
		// target must already be in props; otherwise the cast value is null and intValue throws.
		int propValue = ((Integer) props.get(target)).intValue();
		int currentMask = mask(bitCount, start);
		// Bits outside the mask keep their value.
		props.put(target, new Integer(((propValue & ~currentMask) | (value << start & currentMask))));
	}
	/**
	 * Stores the "sfg" property.
	 * 
	 * @param value
	 *            a new value
	 */
	public void setSfg(int value) {
		props.put("sfg", new Integer(value));
	}
}
