package md;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.BubblePopperGame;
import unnamed.Device;
import unnamed.Renderable;
import unnamed.Position;

/**
 * A MIDlet with a game loop. Subclasses provide the <tt>paint()</tt>, <tt>tick()</tt>, <tt>onPointer()</tt>, and
 * <tt>onKey()</tt> methods.
 */
public abstract class DChocMIDlet extends MIDlet implements Runnable {
	/**
	 * The timestamp of the last frame
	 */
	private long lastFrameTime;
	/**
	 * Element of frameTimes to write to next
	 */
	private int frameIndex;
	/**
	 * The last 8 frame durations
	 */
	private int[] frameTimes;
	/**
	 * The sum of <tt>frameTimes[]</tt>, each capped at 500 ms
	 */
	private int frameBudget;
	/**
	 * Whether <tt>startApp()</tt> has run once
	 */
	private boolean started;
	/**
	 * Set to <tt>true</tt> after performing on-launch operations
	 */
	private boolean initialized;
	/**
	 * Whether the application should quit after this iteration
	 */
	public boolean quitting;
	/**
	 * Whether the last destroy was unconditional
	 */
	private boolean exiting;
	/**
	 * Whether the system has paused (so ticks should not be made)
	 */
	private boolean paused;
	/**
	 * Whether a resume event should be issued on the next iteration
	 */
	private boolean resumeRequested;
	/**
	 * Whether the loop is scheduled
	 */
	private boolean running;
	/**
	 * A reference to the MIDlet instance
	 */
	public static DChocMIDlet instance;
	/**
	 * Whether the next frame report to the screen should be skipped
	 */
	private static boolean skipProgress;
	private static Thread thread;

	/**
	 * Creates a new <tt>DChocMIDlet</tt> instance
	 */
	protected DChocMIDlet() {
		// Static helpers such as setDisplay and requestUrl rely on this being set.
		instance = this;
		Device.setMidlet(this);
	}
	/**
	 * Retrieves a reference to this instance
	 * 
	 * @return
	 * 		a DChoc MIDlet
	 */
	public static DChocMIDlet getInstance() {
		return instance;
	}

	/**
	 * Runs one iteration of the game loop and schedules the next one with <tt>callSerially()</tt> unless the MIDlet is
	 * paused or quitting.
	 * 
	 * @see #tick(int)
	 * @see #paint(Graphics)
	 */
	public void run() {
		try {
			// ensure this is one-time-only
			if (!initialized) {
				// initialize frame tracker
				frameTimes = new int[8];
				resetFrameTimes();
				Device.setup();
				// started event
				onKey(2);
				initialized = true;
			}
			// Runs on the first iteration after startApp resumes from a pause. It sends the shown
			// event before ticking again.
			if (resumeRequested) {
				// shown event
				onKey(1);
				Device.setState(1);
				resumeRequested = paused = false;

				Device.flush();
			}
			if (!paused && !quitting) {
				// measure frame
				int ms = measureFrame();
				// Cleared after each check, so one requestSkip suppresses exactly one report.
				if (!skipProgress) {
					Device.getScreen().onFrame(lastFrameTime());
				}
				skipProgress = false;
				// tick receives the capped eight-frame average, not the raw frame time.
				tick(ms);
				Device.setState(2);
				Device.flush();
			}
			// let other threads run
			Thread.yield();
		} catch (Exception e) {
			// a failing iteration is dropped; the loop goes on
		} finally {
			// Runs even when the iteration threw. Deciding under the lock lets startApp either see
			// that the loop has stopped and schedule it again, or have its resume request seen here.
			synchronized (this) {
				if (quitting || paused && !resumeRequested) {
					running = false;
				} else {
					Display.getDisplay(this).callSerially(this);
				}
			}
		}
		// After an unconditional destroy, destroyApp has already sent the stopped event, so only a
		// conditional destroy is finished here.
		if (quitting && !exiting) {
			Device.stop();
			Device.release();
			// stopped event
			onKey(3);
			notifyDestroyed();
		}
	}
	/**
	 * Destroys the MIDlet.
	 * 
	 * @param unconditional
	 * 		<tt>false</tt> to let the loop finish and notify the destruction, <tt>true</tt> to send the stopped event
	 * 		right away
	 */
	public void destroyApp(boolean unconditional) {
		Device.stop();
		Device.release();
		// When unconditional is false, the loop does the stopping on its next iteration.
		exiting = unconditional;
		quitting = true;
		if (unconditional) {
			onKey(3);
			try {
				if (thread != null) {
					thread.join();
					thread = null;
				}
			} catch (Exception _ex) {
			}
			
		}
	}

	/**
	 * Pauses this MIDlet and sends the hidden event.
	 */
	public void pauseApp() {
		// Repeated pause calls are ignored. The loop notices paused in its finally block and stops
		// scheduling itself.
		if (paused) {
			return;
		}
		Device.pause();
		Device.stop();
		onKey(0);
		Device.setState(0);
		// the loop stops scheduling itself
		paused = true;
	}

	/**
	 * Reads the channel property, then starts the loop on first launch or resumes it after a pause.
	 */
	public void startApp() {

		BubblePopperGame.channel = instance.getAppProperty("SINA_CHANNEL_1ST");
		if (started && paused) {
			// Restarting the clock keeps the pause out of the next frame time.
			lastFrameTime = System.currentTimeMillis();
			resumeRequested = true;
			synchronized (this) {
				// restart the loop if it is no longer scheduled
				if (paused && !running) {
					running = true;
					Display.getDisplay(this).callSerially(this);
				}
			}
		} else if (!started) {
			Device.initialize(true);
			synchronized (this) {
				if (!running) {
					running = true;
					Display.getDisplay(this).callSerially(this);
				}
			}
			started = true;
		}
	}

	/**
	 * Draws the game graphics on the screen.
	 * 
	 * @param g
	 * 		a canvas
	 */
	public abstract void paint(Graphics g);
	
	/**
	 * Updates the game logic.
	 * 
	 * @param ms
	 * 		average frame time in milliseconds
	 */
	public abstract void tick(int ms);
	
	/**
	 * Analyzes a key press, release or repeat.
	 * 
	 * @param key
	 * 		a key code
	 * @param action
	 * 		0 press, 1 release, 2 repeat
	 */
	public abstract void onPointer(int key, int action);
	
	/**
	 * Analyzes key events, including events internal to MIDlet
	 * 
	 * @param key
	 * 		a key pressed, released (DPad, keypad) or sent by a system event
	 */
	public abstract void onKey(int key);
	
	/**
	 * Creates a new <tt>Position</tt>
	 * 
	 * @return
	 * 		a new <tt>Position</tt>
	 */
	public Renderable createPlatform() {
		return new Position();
	}

	/**
	 * Clears frame measurement status.
	 */
	public void resetFrameTimes() {
		lastFrameTime = System.currentTimeMillis();
		frameIndex = 0;
		for (int i = 0; i < 8; i++) {
			frameTimes[i] = 40;
		}
		// Eight frames of 40 ms each, so the first averages come out at 40.
		frameBudget = 320;
	}
	/**
	 * Gets the average time of the last 8 frames.
	 * 
	 * @return a time in milliseconds
	 */
	protected int measureFrame() {
		long time = System.currentTimeMillis();
		int frameTime = (int) (time - lastFrameTime);
		lastFrameTime = time;
		// replace last frame's time with new value
		frameBudget -= Math.min(frameTimes[frameIndex], 500);
		frameBudget += Math.min(frameTime, 500);
		frameTimes[frameIndex] = frameTime;
		// Wraps within 0..7, so frameTimes must keep length 8.
		frameIndex = (frameIndex + 1) & 7;
		// return the time
		return frameBudget >> 3;
	}
	/**
	 * Returns the duration of the last frame
	 * 
	 * @return
	 * 		a time in milliseconds
	 */
	public int lastFrameTime() {
		// Returns the raw, uncapped duration in the newest slot. After a wrap to index 0, that is
		// slot 7.
		int frame = frameIndex - 1;
		if (frame < 0)
			frame = 7;
		return frameTimes[frame];
	}

	/**
	 * Paints an overlay; does nothing by default
	 * 
	 * @param g
	 * 		a canvas
	 */
	public void paintOverlay(Graphics g) {
	}
	

	// 
	// utility and convenience methods
	// 
	
	/**
	 * Sets the current displayable
	 * 
	 * @param d
	 * 		a displayable object
	 */
	public static void setDisplay(Displayable d) {
		Display.getDisplay(instance).setCurrent(d);
	}

	/**
	 * Launches the platform's browsing API; if the platform asks for it, the MIDlet is destroyed
	 * 
	 * @param url
	 * 		an URL to launch
	 * @return
	 * 		<tt>false</tt> if the request failed
	 */
	public static boolean requestUrl(String url) {
		boolean ok = true;
		try {
			if (instance.platformRequest(url)) {
				// With false, the loop sends the stopped event and calls notifyDestroyed on its
				// next iteration.
				instance.destroyApp(false);
			}
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}
	/**
	 * Skips the next frame report to the screen
	 */
	public static void requestSkip() {
		skipProgress = true;
	}
}
