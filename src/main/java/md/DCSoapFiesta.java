package md;

import javax.microedition.lcdui.Graphics;

import unnamed.BubblePopperGame;

/**
 * A MIDlet that paints the intro and outro screens of <tt>BubblePopperGame</tt> before the regular pages and can
 * open URLs.
 */
public class DCSoapFiesta extends DCFiesta2Go {
	/**
	 * Paints the intro, then the outro, then the regular pages
	 * 
	 * @param g
	 * 		a graphics brush
	 */
	public void paint(Graphics g) {
		// Called on every paint.
		BubblePopperGame.initSingletons();
		
		// Each phase ends by clearing its own flag. Intro, outro and pages therefore follow in
		// that order, and none repeats unless its flag is set again.
		if (BubblePopperGame.introShowing) {
			BubblePopperGame.paintIntro(g);
			// the intro ends once its image is gone
			if (BubblePopperGame.imgBackground == null) {
				BubblePopperGame.introShowing = false;
			}
		} else {
			BubblePopperGame.introDone = true;
			if (BubblePopperGame.outroShowing) {
				BubblePopperGame.paintOutro(g);
				// the outro ends once its image is gone
				if (BubblePopperGame.imgGame == null) {
					BubblePopperGame.outroShowing = false;
				}
			} else {
				BubblePopperGame.menuOpen = true;
				// an open purchase offer shows its dialog instead of the pages
				if (isOfferOpen()) {
					BubblePopperGame.smsDialog.paint(g);
					// the dialog has read this frame's keys
					BubblePopperGame.resetTimers();
				} else {
					super.paint(g);
				}
			}
		}
	}
	
	/**
	 * Hands a key press to the purchase dialog while an offer is open; everything else goes to
	 * the pages
	 * 
	 * @param key
	 * 		a key code
	 * @param action
	 * 		0 press, 1 release, 2 repeat
	 */
	public void onPointer(int key, int action) {
		// The dialog reads its softkeys from touchLockA and its scroll keys from touchLockC.
		if (action == 0 && isOfferOpen()) {
			BubblePopperGame.touchLockA = key;
			BubblePopperGame.touchLockC = key;
		} else {
			super.onPointer(key, action);
		}
	}

	private static boolean isOfferOpen() {
		return BubblePopperGame.storyOffer || BubblePopperGame.challengeOffer || BubblePopperGame.fullVersionOffer;
	}

	/**
	 * Opens a URL and exits the MIDlet
	 * 
	 * @param url
	 * 		an URL
	 */
	public static void browse(String url) {
		// destroyApp(true) marks the exit as unconditional, which makes the loop skip
		// notifyDestroyed, so it is called here directly.
		try {
			// send URL to API
			instance.platformRequest(url);
			// exit MIDlet
			instance.destroyApp(true);
			// close MIDlet
			instance.notifyDestroyed();
		} catch (Exception e) {
			System.out.println("doBrowse() error:" + e.toString());
		}
	}

}
