package md;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.Device;
import unnamed.GameHost;
import unnamed.GameScene;
import unnamed.GameScreen;
import unnamed.ImageLoader;
import unnamed.Level;
import unnamed.Position;
import unnamed.TextRenderer;

/**
 * A MIDlet that loads the game step by step and then shows either a menu page (<tt>GameScreen</tt>) or a game page
 * (<tt>GameScene</tt>).
 */
public abstract class DCFiesta2Go extends DChocMIDlet implements GameHost {
	
	/**
	 * The menu page, connected to the <tt>GameScreen</tt>
	 */
	private Level menuPage;
	/**
	 * The game page, connected to the <tt>GameScene</tt>
	 */
	private Level gamePage;
	/**
	 * The page currently displayed
	 */
	private Level currentPage;
	/**
	 * The page that should be displayed
	 */
	private Level pendingPage;
	/**
	 * Whether loading has completed and ticks and paints should pass through to the current page
	 */
	private boolean ready;
	/**
	 * Whether loading is in progress
	 */
	private boolean loading;
	/**
	 * The count of loading steps
	 */
	private int loadSteps;
	/**
	 * The current step of the loading process
	 */
	private int loadStep;
	/**
	 * The progress reported by the current page; while it is not -1 a progress bar is painted instead of the page
	 */
	private int loadProgress;
	/**
	 * A flag showing that the sprites have been loaded
	 */
	private boolean spritesLoaded;
	/**
	 * A small plain font
	 */
	protected TextRenderer fontSmall;
	/**
	 * A small bold font
	 */
	protected TextRenderer fontNormal;
	/**
	 * A medium bold font
	 */
	protected TextRenderer fontHighlight;
	/**
	 * The <tt>GameScreen</tt> shown by the menu page
	 */
	private GameScreen hud;
	/**
	 * The <tt>GameScene</tt> shown by the game page
	 */
	private GameScene stage;
	/**
	 * Updates the logic of the application.
	 * <p/>
	 * Called by <tt>DChocMIDlet.run()</tt>. Until loading is complete, each call performs one loading step.
	 *
	 * @param dt
	 * 			the time elapsed since the last update
	 */
	public void tick(int dt) {
		// Until ready, every tick goes to loading. The first call only sets up the counters, the
		// next ten run steps 0 to 9, and the twelfth sets ready, so no page is ticked before then.
		if (!ready) {
			initStep();
			return;
		}
		// Outside the game page, every tick asks the loop to skip its next frame report to the
		// screen.
		if (currentPage != gamePage) {
			requestSkip();
		}
		// A page chosen by switchScreen takes effect here, at the start of a tick and before that
		// page is ticked.
		if (pendingPage != currentPage) {
			currentPage = pendingPage;
		}
		if (currentPage != null) {
			currentPage.tick(dt);
			// loadProgress starts at 0, so the page's progress is polled on each tick. Once a page
			// reports -1, polling stops for good and pages are painted from then on.
			if (loadProgress != -1) {
				loadProgress = currentPage.progress();
			}
		}
	}
	/**
	 * Runs one step of the initialization process. This method is run by <tt>tick(int)</tt> until init is complete.
	 */
	private void initStep() {
		if (!loading) {
			// loadSteps must equal the number of cases below. A larger value would spend ticks on
			// steps that do nothing.
			loadSteps = 10;
			loadStep = 0;
			loading = true;
			return;
		}
		// If a step throws, loadStep is not advanced and the same step runs again on the next
		// tick. Order matters: the image loader is set up before anything loads, fonts come before
		// the GameScreen, and the GameScene exists before it is linked, wrapped in a page or
		// prepared.
		if (loadStep < loadSteps) {
			// perform a single loading step
			switch (loadStep) {
			case 0:
				initEngine();
				break;
			case 1:
				// load the fonts
				loadFonts();
				break;
			case 2:
				// load the animations
				loadAnimations();
				break;
			case 3:
				// build the GameScreen with the loaded fonts
				hud = new GameScreen(this, fontHighlight, fontSmall, fontNormal);
				break;
			case 4:
				// create a GameScene
				stage = new GameScene(this);
				break;
			case 5:
				// link the GameScreen to the GameScene
				hud.setViewController(stage);
				stage.setListener(hud);
				// finally, define a menu
				menuPage = new Level(65551, hud);
				break;
			case 6:
				// define the game page
				gamePage = new Level(65550, stage);
				break;
			case 7:
				stage.refresh();
				break;
			case 8:
				// load sprites
				loadSprites();
				break;
			case 9:
				// The step count is read again on each pass.
				for (int i = 0; i < ImageLoader.pendingSteps(); i++) {
					ImageLoader.loadStep();
				}
				break;
			}
			// next loading step, please
			loadStep++;
		} else {
			// no more loading needed
			// switch to regular operation
			ready = true;
			// Clearing loading switches paint from the init bar to the page-driven bar.
			loading = false;
			// currentPage stays null until the next tick copies this over, so that frame paints
			// nothing.
			pendingPage = menuPage;
			// Restarts frame timing so the time spent loading is not counted as a frame.
			resetFrameTimes();
		}
	}
	/**
	 * Initializes the image loader
	 */
	protected void initEngine() {
		ImageLoader.initialize();
	}
	/**
	 * Loads the <tt>TextRenderer</tt> fonts
	 */
	protected void loadFonts() {
		// If a constructor throws IOException, the font fields keep their earlier values (null on
		// first load), and step 3 passes them on as they are.
		try {
			Font smallPlain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			Font smallBold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			Font mediumBold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			// Each renderer gets no image and no data stream, only a system font and colours.
			TextRenderer small = new TextRenderer(null, null, smallPlain, 0x000000, -1);
			TextRenderer normal = new TextRenderer(null, null, smallBold, 0xFFFFFF, 0x000000);
			TextRenderer highlight = new TextRenderer(null, null, mediumBold, 0xFFFF00, 0x000000);
			// Passed in the order highlight, small, normal.
			Position.setFonts(highlight, small, normal);
			fontSmall = small;
			fontNormal = normal;
			fontHighlight = highlight;
		} catch (IOException _ex) {
		}
	}
	/**
	 * Loads the <tt>Animation</tt>s and hands them to <tt>Position</tt>
	 */
	protected void loadAnimations() {
		short[][] cellAnim1 = ImageLoader.loadFrames(new int[] {393426, 393430, 393428}, false);
		short[][] cellAnim2 = ImageLoader.loadFrames(new int[] {393431, 393435, 393433}, false);
		Position.setAnimations(new Animation(cellAnim1, true), new Animation(cellAnim2, true));
		Position.setSecondaryAnimations(new Animation(ImageLoader.loadFrames(new int[] {393436, 393438}), true), new Animation(ImageLoader.loadFrames(new int[] {393440, 393442}), true));
	}
	/**
	 * Reads the sprite table resource and registers each entry with <tt>Device</tt>.
	 */
	private void loadSprites() {
		// load
		byte data[] = Device.loadResource(393444);
		
		// parse: a count byte, then per entry a byte, two big-endian ints and a byte
		int spriteCount = data[0];
		// Each entry takes 10 bytes after the count byte, so two entries need 21 bytes.
		int pos = 1;
		// The count byte is signed. Values above 127 read as negative, and then no entry is
		// loaded.
		for (; spriteCount > 0; spriteCount--) {
			byte code = data[pos++];
			// Big-endian: bytes 00 00 01 02 give 258. & binds tighter than |, so the last byte is
			// masked too.
			int type = (data[pos++] & 0xFF) << 24 | (data[pos++] & 0xFF) << 16 | (data[pos++] & 0xFF) << 8 | data[pos++]
				& 0xFF;
			// image resource id, -1 for none
			int resId = (data[pos++] & 0xFF) << 24 | (data[pos++] & 0xFF) << 16 | (data[pos++] & 0xFF) << 8 | data[pos++]
				& 0xFF;
			byte count = data[pos++];
			Image image = null;
			// Bytes FF FF FF FF give -1, and such entries are registered with a null image.
			if (resId != -1) {
				image = ImageLoader.loadImage(resId, 0, 65536);
				// fall back to loading the image from its resources
				if (image == null) {
					image = Device.loadImage(resId);
				}
			}
			// Device sprite definition
			Device.registerSprite(code, type, image, count);
		}
		
		// Set only after every entry is registered. An exception part-way through leaves it false.
		spritesLoaded = true;
	}
	/**
	 * Paints a progress bar while loading, otherwise the current page
	 * 
	 * @param g
	 *            a graphics brush
	 */
	public void paint(Graphics g) {
		// while initializing showing a progressbar
		if (loading) {
			// Init fills the first half of the bar: step 5 of 10 gives 25 percent.
			drawProgressBar(g, 0, 0, 50 * loadStep / loadSteps, 0);
		} else if (currentPage != null) {
			// Page progress 0 to 100 maps onto 50 to 100, so a progress of 60 draws 80.
			if (loadProgress != -1) {
				// the page is still loading: second half of the bar
				drawProgressBar(g, 0, 0, 50 + loadProgress / 2, 0);
			} else {
				currentPage.paint(g);
			}
		}

	}

	/**
	 * Processes a key press, release or repeat and passes it to the current page.
	 * 
	 * @param key
	 * 			a key code
	 * @param action
	 * 			0 press, 1 release, 2 repeat
	 */
	public void onPointer(int key, int action) {
		// events are ignored while loading
		if (loading) {
			// Key events are also dropped before the first page is set, since currentPage is
			// still null.
			return;
		}
		// if there is a page currently displayed, redirect these events to it
		if (currentPage != null)
			currentPage.pointerMoved(key, action);
	}

	/**
	 * Processes key events and system events (0 hidden, 1 shown, 2 started, 3 stopped). Events 1 and 5 are passed to
	 * the current page.
	 * 
	 * @param key
	 * 		a key or system event code
	 */
	public void onKey(int key) {
		// events are ignored while loading
		if (loading) {
			// Only codes 1 and 5 reach the page. Everything else stops here, including the started
			// and stopped events.
			return;
		}
		if (key == 0 && currentPage != null) {
			// nothing to do when the app is hidden
		}
		if (key == 1 && currentPage != null) {
			currentPage.enter();
		} else if (key == 5 && currentPage != null) {
			currentPage.leave();
		}
	}

	/**
	 * Switches the display page.
	 * 
	 * @param id
	 * 		a page to set: 1 for the menu, 2 for the game
	 */
	public void switchScreen(int id) {
		// Other ids leave the pending page unchanged. The switch takes effect on the next tick,
		// and before loading ends both pages may still be null.
		switch (id) {
		case 1:
			pendingPage = menuPage;
			break;
		case 2:
			pendingPage = gamePage;
			break;
		}
	}

	/**
	 * Draws a progress bar on a device screen
	 * 
	 * @param rgraphics
	 *            A Graphics object
	 * @param x
	 *            Center of the bar in mode 2
	 * @param y
	 *            Center of the bar in mode 2
	 * @param percentile
	 *            Progress: 0-100
	 * @param mode
	 *            2: center the bar on (x, y) without clearing the screen; any other value: clear the whole screen
	 *            and center the bar on it
	 */
	public static void drawProgressBar(Graphics rgraphics, int x, int y, int percentile, int mode) {
		int scrWidth = Device.getScreenWidth();
		int scrHeight = Device.getScreenHeight();
		int lineSize = 3;
		// For a 240x320 screen: width 210, height max(16, 6) = 16, left 15, top 152. At 50 percent
		// the fill covers 103 of the 206 inner pixels.
		int barWidth = scrWidth - scrWidth / 8;
		int barHeight = Math.max(scrHeight / 20, 6);
		int leftX = (scrWidth - barWidth) >> 1;
		int topY = (scrHeight - barHeight) >> 1;
		int percent = barWidth - 4;
		// percentile must stay within 0..100 for the fill to remain inside the frame.
		percent = percentile * percent / 100;
		// In mode 2 the position centred on the screen is replaced by one centred on (x, y). Other
		// modes ignore x and y.
		if (mode == 2) {
			leftX = x - (barWidth >> 1);
			topY = y - (barHeight >> 1);
		} else {
			Position.fillBackground(rgraphics, 0, 0, Device.getScreenWidth(), Device.getScreenHeight(), 0xFFFFFF,
				0xFFFFFF, 3);
		}
		// Three layers: a frame, a white inset one pixel in, and the fill two pixels in. Their
		// heights are barHeight, barHeight-3 and barHeight-5.
		rgraphics.setColor(0x730F22);
		rgraphics.fillRect(leftX, topY, barWidth, barHeight);
		rgraphics.setColor(0xFFFFFF);
		rgraphics.fillRect(leftX + 1, topY + 1, barWidth - 2, barHeight
			- lineSize);
		rgraphics.setColor(0xFC3754);
		rgraphics.fillRect(leftX + 2, topY + 2, percent, barHeight
			- lineSize - 2);
	}
}
