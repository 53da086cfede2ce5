package unnamed;

/**
 * <tt>EventListener</tt> that logs event 10 and resets the first three results of <tt>Network</tt>.
 */
public class DebugListener implements EventListener {
	/**
	 * Handles an event.
	 * 
	 * @param eventId
	 *            an event id
	 */
	public void onEvent(int eventId) {
		// Only event 10 does anything; all other ids are ignored.
		switch (eventId) {
		case 10:
			System.out.println("show 10");
			// results must hold at least three entries.
			for (int i = 0; i < 3; i++) {
				Network.results[i] = -1;
			}
			break;
		}
	}
}
