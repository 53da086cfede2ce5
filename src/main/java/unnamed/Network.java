package unnamed;

import md.DCSoapFiesta;

/**
 * Starts <tt>SmsSender</tt> tasks that carry the device model code.
 */
public class Network extends SmsTask {
	/**
	 * Receives the events of the started tasks
	 */
	private static DebugListener listener;

	/**
	 * Creates a new <tt>Network</tt>
	 */
	public Network() {
		// listener is static, so each new Network replaces it, and later requests from any
		// instance report to the newest one.
		listener = new DebugListener();
	}

	/**
	 * Starts an <tt>SmsSender</tt> with the given values.
	 * 
	 * @param mobile
	 * 		first value
	 * @param code
	 * 		a code
	 * @param id
	 * 		an id
	 * @param channel
	 * 		a channel
	 * @param extend1
	 * 		an extension
	 * @param extend2
	 * 		an extension
	 * @param extend3
	 * 		an extension
	 */
	public void sendRequest(int mobile, int code, int id, int channel, int extend1, int extend2, int extend3) {
		(new SmsSender(DCSoapFiesta.getInstance(), listener, mobile, 129, code, getModelCode(), id, channel, extend1,
				extend2, extend3)).start();
	}
	/**
	 * Looks up the model code from a table; 0 means <em>not found</em>. The model name is fixed to "N73".
	 * 
	 * @return
	 * 		a model code
	 */
	private static int getModelCode() {
		// The comparisons run in order and stop at the first match. Because the name is fixed,
		// every call returns the same value, 381. 0 would come back only for a name absent from
		// the list.
		if ("N73".toUpperCase().equals("L6")) {
			return 370;
		}
		if ("N73".toUpperCase().equals("L7")) {
			return 372;
		}
		if ("N73".toUpperCase().equals("C650")) {
			return 350;
		}
		if ("N73".toUpperCase().equals("E398")) {
			return 334;
		}
		if ("N73".toUpperCase().equals("E6")) {
			return 385;
		}
		if ("N73".toUpperCase().equals("E680")) {
			return 352;
		}
		if ("N73".toUpperCase().equals("K1")) {
			return 382;
		}
		if ("N73".toUpperCase().equals("V8")) {
			return 397;
		}
		if ("N73".toUpperCase().equals("E2")) {
			return 378;
		}
		if ("N73".toUpperCase().equals("V600")) {
			return 321;
		}
		if ("N73".toUpperCase().equals("N5500")) {
			return 380;
		}
		if ("N73".toUpperCase().equals("N6101")) {
			return 375;
		}
		if ("N73".toUpperCase().equals("N6230I")) {
			return 376;
		}
		if ("N73".toUpperCase().equals("N7260")) {
			return 369;
		}
		if ("N73".toUpperCase().equals("N7370")) {
			return 377;
		}
		if ("N73".toUpperCase().equals("N7610")) {
			return 333;
		}
		if ("N73".toUpperCase().equals("N73")) {
			return 381;
		}
		if ("N73".toUpperCase().equals("D508")) {
			return 371;
		}
		if ("N73".toUpperCase().equals("D608")) {
			return 386;
		}
		if ("N73".toUpperCase().equals("E258")) {
			return 383;
		}
		if ("N73".toUpperCase().equals("K506")) {
			return 366;
		}
		if ("N73".toUpperCase().equals("K700C")) {
			return 335;
		}
		if ("N73".toUpperCase().equals("S700")) {
			return 374;
		}
		if ("N73".toUpperCase().equals("K790")) {
			return 392;
		}
		return 0;
	}
}
