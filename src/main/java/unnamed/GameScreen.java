/*
 * Acts as the screen callbacks for a menu and game host: painting each node by event type, ticking
 * timers, routing key input, building the items of each position, choosing music and loading image
 * groups. The host calls enterNode when a node opens, which stores currentPosition and restarts
 * per-phase state. handleKey then runs each tick and answers with a code: -1 to stay, 0 when the
 * tick is swallowed, and other negative values to move on. onTransition acts on command codes,
 * reading toggles from currentPosition, and then passes every command to the controller, so
 * setViewController must run before any command arrives. A typed digit sequence opens a hint
 * overlay, which paintPosition draws on top and handleKey closes after its timer runs out.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import md.DCFiesta2Go;
import md.DCSoapFiesta;
import md.DChocMIDlet;

public class GameScreen implements Drawable, KeyHandler
{
    /**
     * Host whose switchScreen(2) is called on the first pass of the toggling events in handleKey.
     */
    private GameHost owner;
    /**
     * Loaded by loadGroupStep(7, 0) and drawn centred for event type 17.
     */
    private Image background;
    /**
     * Countdown for the timed screens (event types 17 and 18). handleKey subtracts the elapsed
     * amount each tick. enterNode restarts it at 5000 when phase 18 is entered.
     */
    private int timeout = 3000;
    /**
     * Loaded lazily by ensureImage and drawn by drawSplash for event type 18.
     */
    private Image logo;
    /**
     * Set last in enterNode. onTransition reads item states from it and hands it to the
     * controller.
     */
    private Position currentPosition;
    /**
     * Holds the phase most recently passed to enterNode.
     */
    private int lastEvent;
    /**
     * Set by show and cleared by the first handleKey call after it.
     */
    private boolean resetPending;
    /**
     * -1 means no music is playing. playMusic compares against this so an unchanged track
     * is not started again.
     */
    private int playingMusic = -1;
    private int previousKey = -1;
    private boolean hasFeature6;
    private boolean paused;
    /**
     * True when the platform mode is 4. Changed by ui.update results in handleKey, and read by
     * getText to swap in string 119.
     */
    private boolean smallScreen = false;
    private Renderable ui;
    private MenuHolder popup;
    /**
     * Set by armKeyConsume. The next handleKey returns 0 at once, so that tick decrements neither
     * timeout nor hintTimer.
     */
    private boolean consumeNext;
    private TextRenderer titleLabel;
    private TextRenderer normalLabel;
    private TextRenderer hintLabel;
    private TextRenderer headerLabel;
    /**
     * Flips on each of event types 26, 65586 and 65589: the first call focuses the controller and
     * switches screen, the next returns returnCode.
     */
    private boolean toggle = true;
    private Widget controller;
    /**
     * Stored by select and handed back by handleKey on the second pass of the toggle.
     */
    private int returnCode;
    private Panel dialog;
    private Animation sprite1;
    private Animation sprite2;
    /**
     * Because this is false, every branch it guards does nothing and minigame is never created.
     */
    private static final boolean FEATURE_FLAG = false;
    private Minigame minigame;
    /**
     * clearWidgets marks the item at this index as set, unless the value is 5.
     */
    private int stage;
    /**
     * Gates the digit sequence, the hint overlay and its timer.
     */
    public static final boolean hasSound =
        Device.getFeature(16) != null;
    // Digit sequence that, typed in order, opens the hidden hint screen
    private static final char[] CHEAT_CODE =
        new Integer(268623).toString().toCharArray();
    /**
     * Set once the whole digit sequence has been typed.
     */
    private boolean cheatUnlocked;
    /**
     * Index in CHEAT_CODE of the next digit expected.
     */
    private int cheatPos;
    /**
     * Overlay built by showHint, painted by paintPosition for event types 7 and 65559, and
     * disposed of by hideHint.
     */
    private Position hintScreen;
    /**
     * Milliseconds the hint overlay stays up. showHint sets 5000 and handleKey counts it down.
     */
    private int hintTimer;
    private long hintDelayMs = 10000L;

    /**
     * Stores the three text renderers and reads device features and the platform UI once.
     * smallScreen starts out true only when the platform mode is 4.
     */
    public GameScreen(GameHost host, TextRenderer normalLabel,
        TextRenderer headerLabel, TextRenderer hintLabel)
    {
        owner = host;
        this.normalLabel = normalLabel;
        this.hintLabel = hintLabel;
        this.headerLabel = headerLabel;
        hasFeature6 = Device.getFeature(6) != null;
        paused = false;
        ui = Device.getPlatform();
        smallScreen = ui.getMode() == 4;
        // If this constructor throws, titleLabel stays null, and the softkeys for event type 2
        // get null labels.
        try {
            titleLabel =
                new TextRenderer(null, null,
                                           Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
        }
        catch (IOException e) {}
        playingMusic = -1;
        initLayout();
    }

    public void setViewController(Widget controller)
    {
        this.controller = controller;
    }

    public void show()
    {
        resetPending = true;
        playingMusic = -1;
    }

    /**
     * Per-tick handler: amount is the elapsed time that the countdowns subtract. Cases that return
     * early also skip the hint-timer countdown at the end.
     */
    public int handleKey(int eventType, Position position,
        int amount)
    {
        if (consumeNext) {
            consumeNext = false;
            return 0;
        }
        if (resetPending) {
            resetPending = false;
            if (FEATURE_FLAG && eventType == 65595)
                minigame.setState(2);
        }
        switch (eventType) {
            case 17:
            case 18:
                // Example: with timeout 3000 and amount 1000, the third tick leaves 0, which is
                // not below zero, so only the fourth tick returns -2.
                timeout -= amount;
                if (timeout < 0)
                    return -2;
                break;

            case 20:
                // Any non-zero answer from the SMS flow ends the node with -3.
                if (SmsFlow.handleKey(amount) != 0)
                    return -3;
                break;

            case 65595:
                if (FEATURE_FLAG) {
                    int result = minigame.handleKey(amount);
                    if (result == 6)
                        return -267;
                    if (result == 7) {
                        dialog.getMenu().setState(1);
                        return -268;
                    }
                }
                break;

            case 22:
            case 23:
            case 24:
                // A non-zero result from the platform UI ends the node. A result of 4 also marks
                // the screen as small, and event type 24 exits with -3 where 22 and 23 exit with
                // -2.
                int result = ui.update(amount);
                if (result != 0) {
                    smallScreen = result == 4;
                    if (eventType == 24)
                        return -3;
                    return -2;
                }
                break;

            case 26:
            case 65586:
            case 65589:
                if (toggle) {
                    controller.focus(-2);
                    toggle = false;
                    owner.switchScreen(2);
                }
                else {
                    toggle = true;
                    return returnCode;
                }
                break;
        }
        // Example: with hintTimer 5000 and ticks of 50, the overlay is removed on the hundredth
        // tick that reaches this point.
        if (hasSound && hintTimer > 0) {
            hintTimer -= amount;
            if (hintTimer <= 0)
                hideHint();
        }
        return -1;
    }

    /**
     * Fills the screen white, then centres the logo (anchor 3 is HCENTER | VCENTER). The logo must
     * have been loaded through loadGroupStep(7, attr != 0) beforehand.
     */
    private void drawSplash(Graphics graphics)
    {
        Position.fillBackground(graphics, 0, 0,
                                  Device.getScreenWidth(),
                                  Device.getScreenHeight(), 0xffffff,
                                  0xffffff, 3);
        graphics.drawImage(logo, Device.getScreenWidth() >> 1,
                                  Device.getScreenHeight() >> 1, 3);
    }

    /**
     * Draws the node body for the event type. Types not listed here draw nothing.
     */
    public void paintNode(int eventType, Position position,
        Graphics graphics)
    {
        switch (eventType) {
            case 20:
            case 65598:
                drawBackground(graphics, eventType);
                SmsFlow.paint(graphics);
                break;

            case 65595:
                if (FEATURE_FLAG)
                    minigame.paint(graphics);
                break;

            case 18:
                drawSplash(graphics);
                break;

            case 22:
            case 23:
            case 24:
                drawBackground(graphics, eventType);
                ui.paint(graphics);
                break;

            // The background image comes from loadGroupStep(7, 0) and is released again in
            // unloadGroup(7, ...).
            case 17:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0,
                                          Device.getScreenWidth(),
                                          Device.getScreenHeight());
                graphics.drawImage(background,
                                          Device.getScreenWidth() >> 1,
                                          Device.getScreenHeight() >> 1, 3);
                break;
        }
    }

    public void paintPosition(int eventType, Graphics graphics,
        Position position)
    {
        position.paint(graphics);
        // The overlay is painted after the position so that it sits on top of it.
        if (hasSound &&
            (eventType == 65559 || eventType == 7) &&
            hintScreen != null) {
            hintScreen.paint(graphics);
        }
    }

    /**
     * Fills the whole screen with a single light-blue colour, the same for every event type.
     */
    private void drawBackground(Graphics graphics, int eventType)
    {
        Position.fillBackground(graphics, 0, 0,
                                   Device.getScreenWidth(),
                                   Device.getScreenHeight(), 0x5de0fb,
                                   0x5de0fb, 3);
    }

    /**
     * Order matters. The refresh and the per-phase resets run first, then the music is
     * chosen. currentPosition is stored last, and onTransition later reads it.
     */
    public void enterNode(int eventType, int phase,
        Position position)
    {
        // Only these three events refresh before the phase is handled.
        if (eventType == 1 || eventType == 65567 ||
            eventType == 65575)
            refresh();

        switch (phase) {
            case 18:
                // Only phase 18 restarts the countdown. Phase 17 uses whatever value timeout
                // holds, which is 3000 before any countdown has run.
                timeout = 5000;
                break;

            case 65595:
                if (FEATURE_FLAG) {
                    if (eventType == 65575)
                        minigame.setState(3);
                    else
                        minigame.setState(1);
                }
                break;
        }
        playMusic(phase);
        this.currentPosition = position;
        this.lastEvent = phase;
    }

    /**
     * Routes one key action to the handler for the event type. selectFlag is set for a NUM5 key
     * with action 0, or for game action 0 with action 3.
     */
    public void pointerMoved(int eventType, Position position, int keyCode,
        int action)
    {
        int mappedKey = Device.getKeyCode(keyCode);
        int selectFlag =
            action == 0 && mappedKey == Canvas.KEY_NUM5 ||
            action == 3 && Device.getGameAction(keyCode) == 0	? 1 : 0;
        switch (eventType) {
            case 7:
            case 65559:
                if (!hasSound || action != 0)
                    break;
                // keyCode - KEY_NUM0 turns a digit key's character code into its value. A wrong digit
                // restarts the sequence and is not counted as a new first digit.
                if (Character.digit(CHEAT_CODE[cheatPos], 10) != keyCode - Canvas.KEY_NUM0) {
                    cheatPos = 0;
                    break;
                }
                // When the last digit matches, the sequence is reset so it can be typed again, and
                // the controller is refreshed before the overlay is shown.
                cheatPos++;
                if (cheatPos >= CHEAT_CODE.length) {
                    cheatUnlocked = true;
                    controller.refresh();
                    showHint();
                    cheatPos = 0;
                }
                break;

            case 17:
            case 18:
                // Forces the countdown to zero. The next handleKey tick with a positive amount
                // then takes it below zero and returns -2. Example: amount 40 gives -40.
                if (selectFlag != 0)
                    timeout = 0;
                break;

            case 20:
            case 65598:
                SmsFlow.pointerPressed(keyCode, action);
                break;

            case 22:
            case 23:
            case 24:
                ui.pointerPressed(keyCode, action);
                break;

            case 65595:
                if (FEATURE_FLAG)
                    minigame.pointerEvent(keyCode, action);
                break;

            default:
                break;
        }
    }

    /**
     * Answers a branch condition for the event. Only 32 is fixed true. 65611, 65606, 65607, 65608
     * and 31 are read from flags, score or the UI, and every other event is false.
     */
    public boolean checkBranch(int event)
    {
        boolean result;
        switch (event) {
            case 30:
            case 65612:
                result = false;
                break;

            case 65611:
                result = Flags.enabled;
                break;

            case 65606:
                result = Score.getScore() == 1;
                break;

            case 65607:
                result = Score.isPaused();
                break;

            case 65601:
                result = false;
                break;

            case 65608:
                result = Score.getScore() == 3;
                break;

            case 65603:
                result = false;
                break;

            case 32:
                result = true;
                break;

            case 33:
                result = false;
                break;

            case 31:
                result = ui.hasAction(2);
                break;

            case 65605:
                result = false;
                break;

            case 34:
                result = false;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    public void onTransition(int eventType, int code)
    {
        // Each command is handled here first. After the switch, every code, handled or not, is
        // also passed to controller.onWidgetMoved.
        switch (code) {
        case 8:
              // The portal variant is fixed at build time
              switch (2) {
                  case 1:
                      DCSoapFiesta.browse(BubblePopperGame.smsMoreUrl +
											  BubblePopperGame.channel);
                      break;
                  case 2:
                      DCSoapFiesta.browse("http://wap.gameportal.example");
                      break;
                  case 3:
                      DCSoapFiesta.browse("http://wap.gamecenter.example/mc/GameCenter.aspx?mn=MN_ID_1&mc=MC_ID_1");
                      break;
                  case 4:
                      DCSoapFiesta.browse("http://wap.gamecenter.example/mc/GameCenter.aspx?mn=MN_ID_1&mc=MC_ID_2");
                      break;
                  case 5:
                      DCSoapFiesta.browse("http://wap.gamecenter.example/mc/GameCenter.aspx?mn=MN_ID_2&mc=MC_ID_3");
                      break;
				  default:
			          break;
              }
			break;
        case -332:
        case -288:
        case -281:
            hide();
            break;

        case -283:
        case -269:
        case 11:
            // Commands 11, -283 and -269 read a toggle from the current screen: item 0 for 11,
            // item 1 for the other two. currentPosition must already be set by enterNode.
            int itemIndex = -1;
            if (code == 11)
                itemIndex = 0;
            else if (code == -283)
                itemIndex = 1;
            else if (code == -269)
                itemIndex = 1;
            // A non-zero item state selects sound level 3, and zero selects level 0. Sound 65548
            // is then played with argument 1.
            setSoundMode(currentPosition.getItemState(itemIndex) != 0);
            Device.playSound(65548, 1);
            break;

        case -286:
        case -256:
        case 10:
            // Sets the quitting flag on the MIDlet instance.
            DChocMIDlet.getInstance().quitting = true;
            break;

        case -262:
            if (FEATURE_FLAG)
                minigame = createMinigame();
            break;

        case -272:
            if (FEATURE_FLAG)
                minigame.setState(4);
            break;

        case -257:
        case -258:
        case -259:
        case -260:
        case -261:
        case 5:
        case 6:
        case 7:
            // These command codes are handed to the controller's select unchanged.
            controller.select(code);
            break;

        case 16:
            // Turns sound on at level 3, the same level setSoundMode uses for any "on".
            setSoundMode(true);
            // Dropped after a sound change, so later softkey updates for event type 2 pass
            // null labels.
            titleLabel = null;
            break;

        case 17:
            setSoundMode(false);
            titleLabel = null;
            break;

        case 15:
            // Asks the controller to clear its state.
            controller.clear();
            break;
        }
        controller.onWidgetMoved(currentPosition, eventType,
                                         code);
    }

    /**
     * Resolves the text for an item. Example: getText(0, 40, 0) on a small screen returns
     * Device.getText(119). For param 7, index 0 comes from the UI label and indices 2, 6 and 12
     * return null.
     */
    public String getText(int param, int stringId,
        int index)
    {
        switch (param) {
            default:
                break;

            case 0:
                if (index == 0 && smallScreen)
                    stringId = 119;
                break;

            case 7:
                if (index == 0)
                    return ui.getLabel();
                if (index == 12)
                    return null;
                if (index == 6 || index == 2)
                    return null;
                break;
        }
        return Device.getText(stringId);
    }

    /**
     * Param 0 changes nothing. Param 2 writes 1 into the flag when the sound level is non-zero,
     * and 0 otherwise.
     */
    public void notifyPhase(int eventType, Position position,
        int param)
    {

        if (param == 0)
            return;

        if (param == 1) {
            switch (eventType) {
                case 2:
                    // Param 1 gives only event type 2 the shared title renderer as its two labels.
                    position.setLabels(null, titleLabel,
                                                 titleLabel);
                    break;
            }
        }
        else if (param == 2) {
            int soundOn = Device.getSoundLevel() != 0 ? 1 : 0;
            switch (eventType) {
                case 1:
                    // The item written here matches the item onTransition reads back: item 0 for
                    // event 1 and item 1 for 65567 and 65575.
                    position.setItemState(0, soundOn);
                    break;

                case 65567:
                    position.setItemState(1, soundOn);
                    break;

                case 65575:
                    position.setItemState(1, soundOn);
                    break;

                case 65574:
                    // Event 65574 resets its items to the current stage instead of the sound flag.
                    clearWidgets(position);
                    break;
            }
        }
    }

    /**
     * Key codes 3 and 4 are not built. Every other code is.
     */
    public boolean shouldBuild(int keyCode)
    {
        if (keyCode == 3 || keyCode == 4) {
            return false;
        }
        return true;
    }

    /**
     * For action 0 only item 1 is shared. For action 4 the HUD keys are shared, and any other
     * action shares nothing.
     */
    public boolean isGroupShared(int action, int itemIndex)
    {
        if (action == 0)
            return itemIndex == 1;
        else if (action == 4)
            return isHudKey(itemIndex);
        else
            return false;
    }

    /**
     * True for 8 and for every value from 10 to 20. 9 is not included.
     */
    private boolean isHudKey(int key)
    {
        return key == 8 || key == 10 || key == 11 || key == 12 || key ==
            13 || key == 14 || key == 15 || key == 16 || key == 18 ||
            key == 19 || key == 17 || key == 20;
    }

    /**
     * Step count for each loading group. Group 7's two steps match the two branches of
     * loadGroupStep, and unlisted groups report 0.
     */
    public int groupLoadSteps(int index)
    {
        switch (index) {
            case 0:
                return 0;
            default:
            	break;
	        case 4:
	            return 10;
	        case 7:
	            return 2;
	        case 8:
	            return 1;
            case 9:
                if (FEATURE_FLAG)
                	return minigame.getProgress();
                break;
        }
        return 0;
    }

    public void loadGroupStep(int type, int attr)
    {
        switch (type) {
            case 7:
                // Step 0 loads the background. Any other step loads the logo through ensureImage.
                if (attr == 0) {
                    background =
                        ImageLoader.loadImage(393422, 0, 0x10000);
                    break;
                }
                ensureImage();
                break;

            case 9:
                if (FEATURE_FLAG)
                    minigame.setProgress(attr);
                break;
        }
    }

    /**
     * Both images are released together. loadGroupStep reloads them on demand.
     */
    public void unloadGroup(int type, int image)
    {
        switch (type) {
            case 7:
                background = null;
                logo = null;
                break;

            case 9:
                if (FEATURE_FLAG)
                    minigame = null;
                break;
        }
    }

    /**
     * The listed events need one load step. Every other event needs none.
     */
    public int nodeLoadSteps(int event)
    {
        int keygroup;
        switch (event) {
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 28:
            case 65596:
            case 65600:
                keygroup = 1;
                break;

            default:
                keygroup = 0;
                break;
        }
        return keygroup;
    }

    /**
     * Events 65537, 8 and 17 get a share of 0. Every other event gets 75.
     */
    public int progressShare(int peer)
    {
        int result;
        if (peer == 65537 || peer == 8 || peer == 17)
            result = 0;
        else
            result = 75;
        return result;
    }

    public void setLoading(int componentIndex, boolean state)
    {
        if (state) {
            // The music is stopped here, so playingMusic is reset as well. The next playMusic then
            // starts its track even if it matches the old one.
            Device.stopMusic();
            playingMusic = -1;
        }
    }

    /**
     * Prepares a node before it is shown: resets the UI or the popup, or fills the SMS flow's
     * message.
     */
    public void loadNodeStep(int action, int state)
    {
        switch (action) {
            case 22:
                ui.reset();
                break;

            case 20:
                String[] args = { "0" };
                // Fills string 122 with the single argument "0" before passing it to the SMS flow.
                SmsFlow.setMessage(Device.formatString(
                    Device.getText(122), args));
                break;

            case 27:
            case 29:
                popup.reset();
                break;

            case 24:
                ui.hasAction(4);
                ui.reset();
                break;

            default:
                break;
        }
    }

    /**
     * Loads the logo only when it is not already held, so repeated steps do not reload it.
     */
    private void ensureImage()
    {
        if (logo == null)
            logo = Device.loadImage(0x10000);
    }

    public void leaveNode(int action, int state)
    {
        switch (action) {
            default:
                break;
        }
    }

    /**
     * Maps on to level 3 and off to 0, which notifyPhase later reads back as non-zero or zero.
     */
    private void setSoundMode(boolean on)
    {
        int level;
        if (on)
            level = 3;
        else
            level = 0;
        Device.setSoundLevel(level);
    }

    /**
     * The listed nodes share the music 65545. Every other node stops the music. A track is started
     * only when it differs from the last one. playingMusic also records -1, so the first track
     * after a stop is always started.
     */
    private void playMusic(int node)
    {
        int music;
        switch (node) {
        case 0:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 65536:
        case 65537:
        case 65538:
        case 65540:
        case 65559:
            music = 65545;

            break;

        // Node 65599 stops the music, the same result as the default branch.
        case 65599:
            music = -1;
            break;

		default:
		case 65606:
		case 65607:
		case 65608:
        case 65587:
        case 65583:
        case 65581:
        case 65580:
        case 65579:
        case 65578:
        case 65577:
        case 65576:
        case 65574:
        case 65573:
        case 65572:
        case 65571:
        case 65569:
        case 65566:
        case 65560:
        case 65558:
        case 65557:
        case 65556:
        case 65555:
        case 65554:
        case 65553:
        case 65552:
        case 65551:
        case 65550:
        case 65549:
        case 65548:
        case 65547:
        case 65545:
        case 65544:
        case 65543:
            music = -1;
            break;

        }

        if (music == -1)
            Device.stopMusic();
        else if (music != playingMusic)
            Device.playSound(music, -1);
        playingMusic = music;
    }

    private void initLayout()
    {
    }

    /**
     * Makes the next handleKey call return 0 and skip its timers.
     */
    public void armKeyConsume()
    {
        consumeNext = true;
    }

    /**
     * Styles 4, 5, 9 and 16 are fitted to their content and centred by finishPosition.
     */
    private boolean isFullScreenWidget(Position widget)
    {
        return widget.getStyle() == 4 || widget.getStyle() == 5 ||
            widget.getStyle() == 16 || widget.getStyle() == 9;
    }

    /**
     * Decides whether face `phase` of node `type` is built, and defaults to true. Node 1 builds
     * face 0 but none of faces 1 to 5. Node 7 hides faces 6, 8 and 9 and shows face 0 only when
     * the UI has a label. Faces 6 and 8 of nodes 65540 and 65569 need enough non-null strings.
     */
    private boolean shouldHandle(int type, int phase)
    {
        switch (type) {
            default:
                break;

            case 65559:
                if (phase == 2)
                    return false;
                break;

            case 65540:
            case 65569:
                switch (phase) {
                    default:
                        break;

                    case 6:
                        String textArgs[] =
                            StringSource.getStrings();
                        // Face 6 needs at least two strings with the second non-null. Face 8 below
                        // needs a non-null third string.
                        return textArgs != null &&
                            textArgs.length >= 2 && textArgs[1] != null;

                    case 8:
                        String textArgs1[] =
                            StringSource.getStrings();
                        return textArgs1 != null &&
                            textArgs1.length >= 3 && textArgs1[2] != null;

                    case 5:
                        return FEATURE_FLAG;
                }
                break;

            case 7:
                if (phase == 9 || phase == 8 || phase == 6)
                    return false;
                if (phase == 0)
                    return ui.getLabel() != null;
                if (phase == 12)
                    return ui.getSelectedIndex() == 1 &&
                        ui.getLabel() != null;
                if (phase == 2)
                    return true;
                break;

            case 1:
                if (phase == 0)
                    return true;
                if (phase == 1)
                    return false;
                if (phase ==  2)
                    return false;
                if (phase == 4)
                    return false;
                if (phase == 3)
                    return false;
                if (phase == 5)
                    return false;
                break;

            case 0:
                if (phase == 1)
                    return false;
                break;
        }
        return true;
    }

    public void setupPosition(int node, Position position, int style, int faces, int data)
    {
        // A style of 101 attaches the two sprites before the normal dispatch.
        if (style == 101)
            position.setIcons(sprite1, sprite2);

        // Node 2 is set up directly, and the listed nodes get no setup here. Every other node goes
        // to the controller.
        switch (node) {
            default:
                controller.setupDialog(node, position, style, faces, data);
                break;
            case 3:
            case 4:
            case 65543:
            case 65545:
            case 65546:
            case 65556:
            case 65560:
            case 65573:
            case 65581:
            break;
            case 2:
                position.setup(style, faces, data);
                break;
		}
    }

    public void setBackgroundAnimation(int node,
        Position position, String text, Animation animation, int mode)
    {
        // Passes the item straight to the controller as a text item.
        controller.addTextItem(node, position, text, animation, mode);
    }

    public void setBackgroundImage(int node,
        Position position, String text, Image image, int mode)
    {
        // Passes the item straight to the controller as an image item.
        controller.addImageItem(node, position, text, image, mode);
    }

    public void setSoftkey(int node,
        Position position, int code, int softkey)
    {
        position.setSoftkey(code, softkey);
    }

    public void addFace(int node,
        Position position, int face, int type, String text,
        Animation animation, Image images[], int code)
    {
        // Faces rejected by shouldHandle are not added at all.
        if (shouldHandle(node, face))
            controller.addAnimatedItem(node, position, face, type,
				  text, animation, images,
								code);
    }

    public void addListFace(int node,
        Position position, int face, String text, Animation animation,
        Image images[], String options[], Animation optionAnimation, Image optionImages[],
                        int code)
    {
        if (shouldHandle(node, face))
        {
            // The image list is used only when both animations are null. If either one is present,
            // the sprite list is used.
            if (animation == null && optionAnimation == null) {
                position.addImageList(face, text, images,
					         options, optionImages, code);

            }
            else {
                position.addSpriteList(face, text, animation,
								   options, optionAnimation, code);

            }
        }
    }

    public void addNumericFace(int node, Position position, int face,
        String text, Animation animation, Image images[], int value, int max,
                               int code)
    {
        // The face is filtered first. Then the animation, when present, takes priority over the
        // image array.
        if (shouldHandle(node, face))
            if (animation != null)
                position.addSpriteGrid(face, text,
                                              animation, value, max, code);
            else
                position.addImageGrid(face, text,
                                              images, value, max, code);

    }

    /**
     * Unlike the other face builders, this one is not filtered through shouldHandle.
     */
    public void addSliderFace(int node, Position position, int face, int layout,
        String text, String text2, Animation animation, Image images[], int value,
                              int code)
    {
        // Same rule as addNumericFace: the animation wins over the image array.
        if (animation != null)
            position.addSpritePair(face, layout, text, text2,
							animation, value, code);
        else
            position.addImagePair(face, layout, text, text2,
							images, value, code);
    }

    public void setSelected(int eventType,
        Position position, int i)
    {
        position.setSelected(i);
    }

    /**
     * Nodes 2, 3, 17 and 18 are not return points. Every other node is.
     */
    public boolean isReturnPoint(int event)
    {
        switch (event) {
        case 3:
        case 2:
        case 17:
        case 18:
            return false;
        default:
            return true;
		}
    }

    /**
     * Sets the position's area, full screen unless a rule below applies. With a 240x320 screen and
     * softkeys 20 high, events 65545, 65542 and 65582 get x 6, y 150, w 228, h 150, because the
     * shift applies to height minus softkey height.
     */
    public void finishPosition(int eventType,
        Position position)
    {
        int width = Device.getScreenWidth();
        int height = Device.getScreenHeight();
        int rectW = width;
        int rectH = height;
        int rectX = 0;
        int rectY = 0;
        int widgetType = position.getStyle();
        if (widgetType == 14) {
            rectX = 6;
            rectY = 8;
            rectW = width - 12;
			// A style 14 box is 12 narrower than the screen, and its height is measured against a
			// third of the screen height.
			rectH = position.measureHeight(rectW, height/3);
        }
        else if (eventType == 65545 || eventType == 65542 ||
                 eventType == 65582) {
            rectX = 6;
            rectY = height - Device.getSoftkeyHeight() >> 1;
            rectW = width - 12;
            rectH = height - Device.getSoftkeyHeight() >> 1;
        }
        else if (position.getStyle() == 11 &&
                 position.getLayoutMode() == 1) {
            rectX = 6;
            rectY = 8;
            rectW = width - (rectX << 1);
            // Example for 240x320 with softkeys 20 high: the area is 228 wide and 292 high,
            // starting at 6, 8.
            rectH = height - rectY - Device.getSoftkeyHeight();
        }
        else if (isFullScreenWidget(position)) {
            int maxW = width - 12;
            int maxH = height - Device.getSoftkeyHeight();
            int fitW = position.measureWidth(maxW);
            int fitH = position.measureHeight(fitW, maxH);
            rectW = fitW;
            rectH = fitH;
            // Centres the measured size. Example: with fitW 200 and fitH 100 on a 240x320 screen
            // with softkeys 20 high, x is 20 and y is 100.
            rectX = width - rectW >> 1;
            rectY = maxH - rectH >> 1;
        }
        if (widgetType == 10) {
            // Style 10 keeps room for the header: the area starts lower by the header height and
            // is that much shorter.
            int headerHeight = headerLabel.getHeight();
            position.setArea(rectX, rectY + headerHeight, rectW, rectH - headerHeight);
        }
        else {
            position.setArea(rectX, rectY, rectW, rectH);
        }
    }

    public void paintTransition(Graphics graphics, int pct,
        int from, int to, int fromGroup, int toGroup)
    {
        // Leaving group 2 or entering node 2 draws the plain progress bar instead of the
        // controller's item.
        if (fromGroup == 2 || to == 2)
            DCFiesta2Go.drawProgressBar(graphics, 0, 0, pct, 0);
        else
            controller.paintTransition(graphics, pct, from, to, fromGroup, toGroup);
    }

    /**
     * Hands progress drawing straight to the shared progress bar.
     */
    public void draw(Graphics graphics, int x, int y, int pct, int mode)
    {
        DCFiesta2Go.drawProgressBar(graphics, x, y, pct, mode);
    }

    public void hide()
    {
    }

    /**
     * Returns the renderers in the order header, hint, normal, which is not the constructor's
     * order.
     */
    public TextRenderer[] getFonts()
    {
        return
                               (new TextRenderer[] {
            headerLabel, hintLabel, normalLabel });
    }

    public void refresh()
    {
    }

    /**
     * Stores the code that handleKey returns on the second toggle pass.
     */
    public void select(int code)
    {
        returnCode = code;
    }

    /**
     * Returns null while FEATURE_FLAG is false.
     */
    private Minigame createMinigame()
    {
        if (FEATURE_FLAG)
            return new MinigameImpl();
        return null;
    }

    /**
     * Example: with stage 2 and four items, the states become 0, 0, 1, 0. With stage 5 all of them
     * stay 0.
     */
    private void clearWidgets(Position widget)
    {
        for (int index = 0; index < widget.getCount(); index++)
            widget.setItemState(index, 0);
        if (stage != 5)
            widget.setItemState(stage, 1);
    }

    /**
     * Disposes of the overlay and drops it, so paintPosition stops drawing it.
     */
    private void hideHint()
    {
        if (hasSound && hintScreen != null) {
            hintScreen.dispose();
            hintScreen = null;
        }
    }

    private void showHint()
    {
        if (hasSound) {
            // Example for 240x320 with softkeys 20 high: the overlay is 180 by 220, placed at 30,
            // 50.
            int hintW = Device.getScreenWidth() - (Device.getScreenWidth() >> 2);
            int hintH = Device.getScreenHeight() -
                (Device.getScreenHeight() >> 2) - Device.getSoftkeyHeight();
            int hintX = Device.getScreenWidth() - hintW >> 1;
            int hintY = Device.getScreenHeight() - hintH >> 1;
            hintTimer = 5000;
            hintScreen = new Position();
            hintScreen.setup(1, 2, 0);
            hintScreen.setTitleImage(Device.getText(-2), null, 1);
            hintScreen.addImageItem(0, 1, Device.getText(3), null, -1);
            hintScreen.addImageItem(1, 1, Device.getText(-2), null, -1);
            hintScreen.setSoftkey(1, 0);
            hintScreen.setSelected(4);
            hintScreen.setArea(hintX, hintY, hintW, hintH);
        }
    }
}
