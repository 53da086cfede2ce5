/*
 * Adapts the game to a framework that works in numbered nodes. The framework calls this class to
 * load, enter, tick, paint and leave nodes, to answer branch questions and to build the widgets of
 * menus and dialogs. Node 6 goes to the play logic, 11 to the results and 12 to the sub-menu, all
 * held by one Settings instance, while nodes 7 and 8 go to the platform object. handleKey paces
 * updates by wall-clock time, passes a capped delta on and turns outcomes into return values, and
 * playMusic keeps one track running across nodes that share it. Callbacks share menuEnteredFrom,
 * lastEvent and prevKey recorded by enterNode, the suspend flag set by show, and static Settings
 * fields such as playState and sessionActive. For node 12 the sub-menu must be created by
 * loadNodeStep before it is entered, updated or painted.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import md.DChocMIDlet;

/**
 * Implements both callback interfaces on one object, so tick, paint, build and branch calls for
 * the same node all see the same fields.
 */
public class GameScene implements Widget, KeyHandler {
    final int minItems = 50;
    final int pageSize = 5;
    final int cacheLimit = 20;
    final int maxFrameDelta = 200;
    final int noValue = -1;
    /**
     * -1 means unset. enterNode stores here the node from which node 0 was first entered, and
     * checkBranch, onTransition and checkAccess read it or clear it.
     */
    private int menuEnteredFrom = -1;
    /**
     * lastTick moves only when handleKey accepts a tick, so calls closer together than 20 ms add
     * up until the gap reaches 20 ms.
     */
    public static long currentTime, lastTick;
    /**
     * Holds the raw gap of the last accepted tick, before the 200 ms cap is applied to the value
     * passed on.
     */
    public static int frameDelta;
    private GameHost display;
    private Drawable listener;
    /**
     * When set, the next entry into node 3 pushes Settings.score into the widget and clears the
     * flag.
     */
    private static boolean needsRefresh;
    private Settings game;
    private int idleTimeout = 3000;
    /**
     * Holds the widget of the last entered node. onTransition code 6 reads item 1 from it, so
     * enterNode must have run before that transition.
     */
    private Position currentPosition;
    /**
     * Holds the node most recently entered. checkAccess uses it to decide faces 4 and 5 of node 0.
     */
    private int lastEvent;
    /**
     * Holds the node that the last enterNode came from. progressShare answers 0 whenever this is
     * 0, 18 or 20.
     */
    private int prevKey;
    /**
     * Set by show. While it is true playMusic does nothing, and the next handleKey clears it.
     */
    private static boolean isSuspended;
    /**
     * Holds the id of the track last requested, or -1 when music is stopped or a restart is
     * forced.
     */
    private int playingMusic = -1;
    private int pendingState = -1;
    public boolean isDirty;
    /**
     * True when the platform reports mode 4, either at construction or from the last nonzero
     * result of the platform update.
     */
    private boolean isCompactMode = false;
    private Renderable platform;
    /**
     * Set by requestBack and used up by the next handleKey, which selects 0 on the listener and
     * returns 13 before any timing work.
     */
    private boolean pendingBack;
    private TextRenderer font;
    /**
     * Makes node 10 alternate between two ticks: one selects -2 and returns the focused index, the
     * next switches the display to screen 1.
     */
    private boolean toggled;
    /**
     * Holds the last value given to focus. Node 10 returns it from handleKey.
     */
    private int selectedIndex;
    /**
     * One renderer instance shared by every position and dialog that setupPosition or setupDialog
     * prepares.
     */
    private Renderer drawStyle;

    public GameScene(GameHost display) {
        this.display = display;
        game = new Settings();
        // The two icon animations are stored on Settings, so every widget built by setupPosition or
        // setupDialog shares the same instances.
        short[][] frameData = ImageLoader.loadFrames(new int[]{393426, 393428, 393428}, false);
        short[][] frameData2 = ImageLoader.loadFrames(new int[]{393431, 393433, 393433}, false);
        Settings.leftIcon = new Animation(frameData, true);
        Settings.rightIcon = new Animation(frameData2, true);
        Settings.leftIcon.setFrameRange(0, 1, true);
        Settings.rightIcon.setFrameRange(0, 1, true);
        drawStyle = new DefaultTheme();
        platform = Device.getPlatform();
        isCompactMode = platform.getMode() == 4;
        try {
            font = new TextRenderer(null, null, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
        } catch (IOException e) {
        }
        // A playingMusic of -1 means the first playMusic with a music id always starts playback.
        playingMusic = -1;
    }

    /**
     * The same listener is passed to the Settings instance. handleKey, enterNode and
     * paintTransition call it, so it must be set before those run.
     */
    public void setListener(Drawable listener) {
        this.listener = listener;
        game.setListener(listener);
    }

    /**
     * Invalidates the overlay background and forces the next track to start again. Resuming
     * happens in the next handleKey, not here.
     */
    public void show() {
        isSuspended = true;
        OverlayRenderer.invalidated = true;
        playingMusic = -1;
    }

    /**
     * Called once per frame for the current node. It returns -1 when nothing changes, otherwise a
     * value the caller acts on.
     */
    public int handleKey(int node, Position widget, int dt) {
        // The loop skips the frame report (the play pacing) on every tick except the play screen
        // when playState is 0.
        if (node != 6 || Settings.playState != 0) {
            DChocMIDlet.requestSkip();
        }
        if (pendingBack) {
            pendingBack = false;
            listener.select(0);
            return 13;
        }
        if (isSuspended) {
            // The flag must be cleared before playMusic, because playMusic returns at once while
            // it is set and would leave the music unchanged.
            isSuspended = false;
            // On resume, the play, results and sub-menu nodes return 2 at once and leave the music
            // as it is.
            if ((node == 6) || (node == 11) || (node == 12)) {
                return 2;
            }
            playMusic(node);
        }
        // Taking the absolute gap copes with a clock that moved backwards. For example, lastTick
        // 1000 and now 990 gives 10, which is under 20, so the tick is skipped.
        currentTime = System.currentTimeMillis();
        int elapsed = (int) (currentTime - lastTick);
        if (elapsed < 0) {
            elapsed = -elapsed;
        }
        // only update once at least 20 ms have passed since the last tick
        if (elapsed >= 20) {
            // frameDelta keeps the raw gap while the updates get at most 200 ms, so a 750 ms stall
            // moves the game on by only 200 ms.
            frameDelta = elapsed;
            elapsed = Math.min(frameDelta, 200);
            lastTick = currentTime;
            switch (node) {
                case 6:
                    // Result 1 returns 2. Result 2 finishes an active session and returns -2, and
                    // without a session it returns 4. Input state is cleared after every update,
                    // so a key press is seen by one tick only.
                    int result = game.updatePlay(elapsed);
                    Settings.inputState = 0;
                    game.keyState = 0;
                    if (result == 1) {
                        return 2;
                    } else if (result == 2) {
                        if (Settings.sessionActive) {
                            Device.finishSession();
                            return -2;
                        }
                        return 4;
                    }
                    break;
                case 7:
                case 8:
                    // Any nonzero platform result leaves the node with -2, and the compact flag
                    // follows whether that result was 4.
                    int pressed = platform.update(elapsed);
                    if (pressed != 0) {
                        isCompactMode = pressed == 4;
                        return -2;
                    }
                    break;
                case 10:
                    // The first tick selects -2 on the listener and returns the focused index. The
                    // next tick on node 10 switches the display to screen 1 and returns -1.
                    if (toggled) {
                        toggled = false;
                        display.switchScreen(1);
                    } else {
                        listener.select(-2);
                        toggled = true;
                        return selectedIndex;
                    }
                    break;
                case 11:
                    // Outcome 3 also ends the session before returning 11. Outcomes 2 and 4 both
                    // return 13, and any other value keeps the node.
                    int outcome = game.updateResults(elapsed);
                    game.keyState = 0;
                    if (outcome == 1) {
                        return 2;
                    } else if (outcome == 3) {
                        Settings.sessionActive = false;
                        return 11;
                    } else if (outcome == 2) {
                        return 13;
                    } else if (outcome == 4) {
                        return 13;
                    }
                    
                    break;
                case 12:
                    // The sub-menu result is cleared right after it is read, so a button press is
                    // reported only once.
                    int button = game.subMenu.update(elapsed);
                    game.subMenu.result = 0;
                    if (button != 0) {
                        // Leaving the sub-menu with a button saves flag 1024; checkBranch then answers
                        // false for node 19 from that point on.
                        Settings.setFlag(1024);
                        Settings.save();
                        return button;
                    }
                    break;
            }
        }
        return -1;
    }

    /**
     * Only modes 6, 7, 8, 11 and 12 draw here. For 7 and 8 the overlay background goes down first
     * and the platform paints over it.
     */
    public void paintNode(int mode, Position widget, Graphics graphics) {
        switch (mode) {
            case 6:
                game.paintPlay(graphics);
                break;
            case 7:
            case 8:
                paintBackground(graphics, mode);
                platform.paint(graphics);
                break;
            case 11:
                game.paintResults(graphics);
                break;
            case 12:
                game.subMenu.paint(graphics);
                break;
        }
    }

    /**
     * The case-specific enter runs first, then playMusic sets the music for the new node, and
     * only after that are the widget and nodes recorded.
     */
    public void enterNode(int from, int to, Position widget) {
        // Entering from node 0 refreshes the listener before any node-specific setup.
        if (from == 0) {
            listener.refresh();
        }
        switch (to) {
            case 0:
                // The first node it is entered from wins; it is kept until checkBranch or
                // onTransition sets menuEnteredFrom back to -1.
                if (menuEnteredFrom == -1) {
                    menuEnteredFrom = from;
                }
                break;
            case 3:
                if (needsRefresh) {
                    widget.setScore(Settings.score);
                    needsRefresh = false;
                }
                break;
            case 6:
                game.enterPlay();
                break;
            case 11:
                game.enterResults();
                break;
            case 12:
                // Needs the sub-menu that loadNodeStep created on step 0 of node 12.
                game.subMenu.enter();
                break;
        }
        playMusic(to);
        currentPosition = widget;
        lastEvent = to;
        prevKey = from;
    }

    /**
     * Passes the pointer key and action to the handler of the given node. Nodes 7 and 8 share the
     * platform handler, and other nodes ignore the event.
     */
    public void pointerMoved(int node, Position widget, int key, int action) {
        switch (node) {
            case 6:
                game.pointerPlay(key, action);
                break;
            case 7:
                platform.pointerPressed(key, action);
                break;
            case 8:
                platform.pointerPressed(key, action);
                break;
            case 11:
                game.pointerResults(key, action);
                break;
            case 12:
                game.subMenu.pointerPressed(key, action);
                break;
        }
    }

    /**
     * Several queries consume menuEnteredFrom: 15 and 18 always reset it, and 20 resets it only
     * on a match, so asking twice can give different answers.
     */
    public boolean checkBranch(int node) {
        switch (node) {
            case 14:
                return platform.hasAction(3);
            case 15:
                menuEnteredFrom = -1;
                return platform.hasAction(5);
            case 16:
                return !Settings.sessionActive;
            case 17:
                return false;
            case 18:
                // True only outside a session and when node 0 was first entered from node 11.
                boolean flag = !Settings.sessionActive && menuEnteredFrom == 11;
                menuEnteredFrom = -1;
                return flag;
            case 19:
                // Stays true until handleKey saves flag 1024 when the sub-menu is left, and is
                // never true during a session.
                return !Settings.hasFlag(1024) && !Settings.sessionActive;
            case 20:
                boolean flag2 = menuEnteredFrom == 12;
                if (flag2) {
                    menuEnteredFrom = -1;
                }
                return flag2;
            case 21:
                // True at most once: progress above 12 on the current level sets and saves
                // milestoneShown, so later calls return false.
                if (!Settings.milestoneShown && Settings.getProgress(Settings.level) > 12) {
                    Settings.milestoneShown = true;
                    Settings.save();
                    return true;
                }
                return false;
            case 22:
                // False when node 0 was entered from 11 or 12, or from 6 during a session with
                // playState 1. For example, entry from 6 with no session, or no recorded origin
                // (-1), gives true.
                return menuEnteredFrom != 11 && menuEnteredFrom != 12 && (menuEnteredFrom != 6 || !Settings.sessionActive || Settings.playState != 1);
            default:
                return false;
        }
    }

    /**
     * Styles 4 and 5 get a white full-screen fill instead of the overlay background, and the
     * widget then paints over either one.
     */
    public void paintPosition(int mode, Graphics graphics, Position widget) {
        if (isLargeDisplay(widget)) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, Device.getScreenWidth(), Device.getScreenHeight());
        } else {
            paintBackground(graphics, mode);
        }
        widget.paint(graphics);
    }

    private void paintBackground(Graphics graphics, int mode) {
        OverlayRenderer.paintBackground(graphics);
    }

    public void onTransition(int node, int code) {
        switch (code) {
            case 6:
                // Item 1 of the current widget acts as the sound toggle. The sound level is set
                // from it before the confirmation sound plays.
                setSoundMode(currentPosition.getItemState(1) != 0);
                Device.playSound(65548, 1);
                break;
            case 9:
                // Level and score are zeroed only when a session is active. The four reset calls
                // run in both cases, with resetGame first.
                if (Settings.sessionActive) {
                    Settings.clearSession();
                    Settings.level = 0;
                    Settings.score = 0;
                }
                Settings.resetGame();
                game.resetBoard();
                game.resetTimers();
                game.resetLevel();
                break;
            case 10:
                menuEnteredFrom = -1;
                break;
        }
    }

    /**
     * The text comes only from textId, so node and face make no difference.
     */
    public String getText(int node, int textId, int face) {
        return Device.getText(textId);
    }

    /**
     * Only arg 2 acts. For mode 0 it writes 1 into item 1 when the sound level is nonzero and 0
     * otherwise, which is the opposite direction of onTransition code 6.
     */
    public void notifyPhase(int mode, Position widget, int arg) {
        if (arg != 0 && arg != 1) {
            int soundValue = 0;
            if (arg == 2) {
                if (Device.getSoundLevel() == 0) {
                    soundValue = 0;
                } else {
                    soundValue = 1;
                }
                switch (mode) {
                    case 0:
                        widget.setItemState(1, soundValue);
                        break;
                }
            }
        }
    }

    public boolean shouldBuild(int key) {
        return true;
    }

    /**
     * True only for key 0 with arg 1 or 2.
     */
    public boolean isGroupShared(int key, int arg) {
        if (arg == 2 && key == 0) {
            return true;
        } else if (arg == 1 && key == 0) {
            return true;
        }
        return false;
    }

    public int groupLoadSteps(int key) {
        return 0;
    }

    public void loadGroupStep(int key, int arg) {
        switch (key) {
            default:
                return;
        }
    }

    /**
     * Only group 0 releases Settings resources on unload.
     */
    public void unloadGroup(int key, int arg) {
        switch (key) {
            case 0:
                Settings.release();
                break;
        }
    }

    /**
     * Nodes 6, 11 and 12 claim 100 and all others 0, but every node gets 0 when the last recorded
     * origin was 0, 18 or 20. For example, node 6 entered from 3 gives 100, and entered from 0
     * gives 0.
     */
    public int progressShare(int key) {
        if (prevKey == 0 || prevKey == 18 || prevKey == 20) {
            return 0;
        }
        switch (key) {
            case 6:
            case 11:
            case 12:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * The number of load steps for every node comes from the Settings instance.
     */
    public int nodeLoadSteps(int key) {
        return game.getValue(key);
    }

    /**
     * Starting a load stops the music and clears playingMusic, so the next playMusic starts its
     * track again even when the id is unchanged.
     */
    public void setLoading(int key, boolean flag) {
        if (flag) {
            Device.stopMusic();
            playingMusic = -1;
        }
    }

    public void loadNodeStep(int key, int arg) {
        switch (key) {
            case 6:
                // Step 0 of the play node resets the overlay before any play data loads.
                if (arg == 0) {
                    OverlayRenderer.reset();
                }
                game.loadPlay(arg);
                break;
            case 11:
                game.loadResults(arg);
                break;
            case 12:
                // The sub-menu is created on step 0 only when it is absent and is kept afterwards.
                // Later steps and every node 12 callback rely on it.
                if (arg == 0 && game.subMenu == null) {
                    game.subMenu = new SubMenu(game);
                }
                game.subMenu.load(arg);
                break;
        }
    }

    /**
     * Only node 12 with a nonzero arg closes anything on leave.
     */
    public void leaveNode(int key, int arg) {
        switch (key) {
            case 12:
                if (arg != 0) {
                    game.subMenu.close();
                }
        }
    }

    private void setSoundMode(boolean flag) {
        int mode;
        // true maps to level 3 and false to level 0; notifyPhase reads any nonzero level back
        // as 1.
        if (flag) {
            mode = 3;
        } else {
            mode = 0;
        }
        Device.setSoundLevel(mode);
    }

    /**
     * Picks the track for a node and starts it only when it differs from the one playing. It does
     * nothing while suspended.
     */
    private void playMusic(int node) {
        if (isSuspended) {
            return;
        }
        int music = -1;
        // Nodes 3, 11, 12 and 65559 share one track. Node 6 uses the current track of Settings
        // unless playState is 1, 2 or 5. Every other node is silent.
        switch (node) {
            default:
                music = -1;
                break;
            case 0:
            case 1:
            case 14:
            case 15:
                music = -1;
                break;
            case 3:
            case 11:
            case 12:
                music = 65545;
                break;
            case 7:
                music = -1;
                break;
            case 6:
                if (Settings.playState != 2 && Settings.playState != 5 && Settings.playState != 1) {
                    music = Settings.currentMusic();
                }
                break;
            case 8:
                music = -1;
                break;
            case 65559:
                music = 65545;
                break;
        }
        // A silent node always stops the music. Because a track starts only on a changed id,
        // moving between 3, 11 and 12 keeps it playing without a restart.
        if (music == -1) {
            Device.stopMusic();
        } else if (music != playingMusic) {
            Device.playSound(music, -1);
        }
        // Any caller that sets playingMusic to -1 forces the next non-silent node to start its track
        // again.
        playingMusic = music;
    }

    public void requestBack() {
        pendingBack = true;
    }

    /**
     * Positions of these two styles are centred by finishPosition and painted on white by
     * paintPosition.
     */
    private boolean isLargeDisplay(Position widget) {
        return widget.getStyle() == 4 || widget.getStyle() == 5;
    }

    /**
     * Only node 0 filters its faces. Face 1 is always allowed, faces 2 and 3 never, and face 4
     * only when the last entered node or the recorded origin is 6. Face 5 also needs no session
     * and playState 0 or 3. Every other node or face is allowed.
     */
    private boolean checkAccess(int key, int arg) {
        switch (key) {
            case 0:
                if (arg == 5) {
                    return !Settings.sessionActive && (lastEvent == 6 || menuEnteredFrom == 6) && (Settings.playState == 0 || Settings.playState == 3);
                } else if (arg == 4) {
                    return lastEvent == 6 || menuEnteredFrom == 6;
                } else if (arg == 1) {
                    return true;
                } else if (arg == 2) {
                    return false;
                } else if (arg == 3) {
                    return false;
                }
                break;
        }
        return true;
    }

    public void setupPosition(int node, Position widget, int style, int faces, int data) {
        // The shared renderer is set for every node except 3.
        if (node != 3) {
            widget.setRenderer(drawStyle);
        }
        widget.setup(style, faces, data);
        // Every position gets the same two icon animations from Settings.
        widget.setIcons(Settings.leftIcon, Settings.rightIcon);
    }

    public void setBackgroundAnimation(int mode, Position widget, String text, Animation sprite, int arg) {
        // A sprite takes priority for the title. The text is passed only when no sprite is given,
        // and the style is always 1.
        widget.setTitle(sprite == null ? text: null, sprite, 1);
    }

    public void addTextItem(int mode, Position widget, String text, Animation sprite, int arg) {
        widget.setTitle(sprite == null ? text: null, sprite, 1);
    }

    public void addImageItem(int mode, Position widget, String text, Image image, int arg) {
        // Same rule as for sprites: text only when no image is given, but here arg is passed on as
        // the style.
        widget.setTitleImage(image == null ? text: null, image, arg);
    }

    public void setBackgroundImage(int mode, Position widget, String text, Image image, int arg) {
        widget.setTitleImage(image == null ? text: null, image, arg);
    }

    public void setSoftkey(int node, Position widget, int code, int softkey) {
        widget.setSoftkey(code, softkey);
    }

    /**
     * Faces rejected by checkAccess are left out entirely. Accepted ones use the sprite form when
     * an animation exists, otherwise the image form.
     */
    public void addFace(int node, Position widget, int face, int type, String text, Animation animation, Image[] images, int code) {
        if (checkAccess(node, face)) {
            if (animation != null) {
                widget.addSpriteItem(face, type, text, animation, code);
            } else {
                widget.addImageItem(face, type, text, images, code);
            }
        }
    }

    public void addListFace(int node, Position widget, int face, String text, Animation animation, Image[] images, String[] options, Animation optionAnimation, Image[] optionImages, int code) {
        if (checkAccess(node, face)) {
            // The sprite list is used when either the label animation or the option animation
            // exists.
            if (animation != null || optionAnimation != null) {
                widget.addSpriteList(face, text, animation, options, optionAnimation, code);
            } else {
                widget.addImageList(face, text, images, options, optionImages, code);
            }
        }
    }

    public void addNumericFace(int node, Position widget, int face, String text, Animation animation, Image[] images, int value, int max, int code) {
        if (checkAccess(node, face)) {
            if (animation != null) {
                widget.addSpriteGrid(face, text, animation, value, max, code);
            } else {
                widget.addImageGrid(face, text, images, value, max, code);
            }
        }
    }

    /**
     * Slider faces skip checkAccess, so they are added for every node and face.
     */
    public void addSliderFace(int node, Position widget, int face, int layout, String text, String text2, Animation animation, Image[] images, int value, int code) {
        if (animation != null) {
            widget.addSpritePair(face, layout, text, text2, animation, value, code);
        } else {
            widget.addImagePair(face, layout, text, text2, images, value, code);
        }
    }

    public void setSelected(int mode, Position widget, int arg) {
        widget.setSelected(arg);
    }

    /**
     * Most styles fill the whole screen from 0,0. Styles 4 and 5 are measured and centred above
     * the softkey bar: for example, a 240x320 screen with a 40 px bar and a 200x100 widget gives x
     * 20 and y 90.
     */
    public void finishPosition(int mode, Position widget) {
        int w = Device.getScreenWidth();
        int h = Device.getScreenHeight();
        
        int x = 0, y = 0;
        if (isLargeDisplay(widget)) {
            int screenWidth = Device.getScreenWidth();
            int availHeight = Device.getScreenHeight() - Device.getSoftkeyHeight();
            w = widget.measureWidth(screenWidth);
            h = widget.measureHeight(w, availHeight);
            x = screenWidth - w >> 1;
            y = availHeight - h >> 1;
        }
        widget.setArea(x, y, w, h);
    }

    /**
     * Nodes 0, 3, 6 and 11 are not return points, and every other node is.
     */
    public boolean isReturnPoint(int node) {
        switch (node) {
            default:
                return true;
            case 0:
            case 6:
            case 11:
                return false;
            case 3:
                return false;
        }
    }

    public void paintTransition(Graphics graphics, int pct, int from, int to, int fromGroup, int toGroup) {
        // Leaving or entering a listed group marks the background as invalid, so the next paint
        // redraws it.
        if (fromGroup == 0 || fromGroup == 1 || fromGroup == 2 || fromGroup == 7 || fromGroup == 3 || toGroup == 0 || toGroup == 1 || toGroup == 2 || toGroup == 7 || toGroup == 3) {
            OverlayRenderer.invalidated = true;
        }
        // Entering node 2 is painted by the listener; any other node goes to the overlay.
        if (to == 2) {
            listener.draw(graphics, 0, 0, pct, 0);
        } else {
            OverlayRenderer.paintItem(graphics, pct, from, to);
        }
    }

    public void onWidgetMoved(Position widget, int node, int code) {
    }

    public void select(int mode) {
        // Mode 5 maps to 0, mode 6 to 1 and any other mode to -1, and the result is stored on
        // Settings.
        int pending = -1;
        if (mode == 5) {
            pending = 0;
        } else if (mode == 6) {
            pending = 1;
        }
        Settings.setSelection(pending);
    }

    public void focus(int mode) {
        selectedIndex = mode;
    }

    public void setupDialog(int node, Position widget, int style, int faces, int data) {
        // The overlay is cleared before each dialog is set up, so nothing from the previous screen
        // remains.
        OverlayRenderer.clear();
        widget.setRenderer(drawStyle);
        // Each dialog node uses a pair of consecutive text ids: the even id is the title and the
        // next one is the single body item.
        if (node == 6) {      
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(56), null, 1);
            widget.addImageItem(0, 1, Device.getText(57), null, -1);
        } else if (node == 9) {
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(58), null, 1);
            widget.addImageItem(0, 1, Device.getText(59), null, -1);
        } else if (node == 10) {
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(60), null, 1);
            widget.addImageItem(0, 1, Device.getText(61), null, -1);
        } else if (node == 11) {
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(62), null, 1);
            widget.addImageItem(0, 1, Device.getText(63), null, -1);
        } else if (node == 12) {
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(70), null, 1);
            widget.addImageItem(0, 1, Device.getText(71), null, -1);
        } else if (node == 13) {
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(68), null, 1);
            widget.addImageItem(0, 1, Device.getText(69), null, -1);
        } else if (node == 14) {
            widget.setup(style, 1, data);
            widget.setTitle(Device.getText(64), null, 1);
            widget.addImageItem(0, 1, Device.getText(65), null, -1);
        } else if (node == 1) {
            // Node 1 and every unlisted node keep the caller's face count instead of the single
            // body item.
            widget.setup(style, faces, data);
        } else {
            widget.setup(style, faces, data);
        }
        widget.setIcons(Settings.leftIcon, Settings.rightIcon);
    }

    public void addAnimatedItem(int node, Position widget, int face, int type, String text, Animation sprite, Image[] images, int code) {
        // Rewrites item labels for nodes 7 and 8 before adding. A face that returns early is never
        // added to the widget.
        String titleText = Device.getText(100);
        String subText = Device.getText(120);
        if (node == 7) {
            switch (face) {
                case 1:
                    // Face 1 adds a literal suffix to text 100 unless at least one of the three
                    // modes has been bought.
                    if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && !BubblePopperGame.modeThreeBought) {
                        text = titleText + "（试玩）";
                    }
                    else {
                        text = titleText;
                    }
                    break;
                case 2:
                    text = subText;
                    break;
                case 3:
                    // Face 3 is shown only while the total paid is below 3.
                    if (BubblePopperGame.getTotalPaid() < 3) {
                        text = "优惠价购买";
                    }
                    else {
                        return;
                    }
                    break;
                case 4:
                    text = "游戏中心";
                    break;
                case 5:
                    int vote = 2;
                    switch (vote) {
                        case 1:
                            text = "玩家投票";
                            break;
                        case 2:
                        case 3:
                            return;
                        case 4:
                            text = "更多游戏";
                            break;
                        case 5:
                            return;
                    }
                    break;
            }
        } else if (node == 8) {
            // Faces 0 to 6 reuse the dialog title ids of setupDialog in node order 6, 9, 10, 11,
            // 12, 13 and 14, so each menu label matches its dialog title. Face 7 is left out.
            switch (face) {
                case 0:
                    text = Device.getText(56);
                    break;
                case 1:
                    text = Device.getText(58);
                    break;
                case 2:
                    text = Device.getText(60);
                    break;
                case 3:
                    text = Device.getText(62);
                    break;
                case 4:
                    text = Device.getText(70);
                    break;
                case 5:
                    text = Device.getText(68);
                    break;
                case 6:
                    text = Device.getText(64);
                    break;
                case 7:
                    return;
            }
        }
        // Any face without an early return is added, with the sprite form when a sprite is given.
        if (sprite != null) {
            widget.addSpriteItem(face, type, text, sprite, code);
        } else {
            widget.addImageItem(face, type, text, images, code);
        }
    }

    public void clear() {
        // Progress is reset and saved in the same call, so the reset survives a restart.
        Settings.resetProgress();
        Settings.save();
    }

    public void refresh() {
        // Marks the scene dirty and forwards the refresh to the Settings instance.
        isDirty = true;
        game.refresh();
    }

    public void hide() {
    }
}
