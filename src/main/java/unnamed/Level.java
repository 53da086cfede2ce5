package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import md.DChocMIDlet;

/**
 * A single level. Parses the packed level data into cells, link nodes and
 * branch nodes, forwards input to the active {@link Position} and carries
 * out the transitions between nodes. Loading work during a transition is
 * spread over several calls of about 100 ms each.
 */
public class Level {

    /** Callback for drawing, input and loading of this level. */
    private KeyHandler board;

    /** Raw packed level data. */
    private byte[] data;

    /** Target node for each transition code. */
    private short[] tileCodes;

    /** Second header value of the level data. */
    private int dimension;

    /** Byte offset of each node within {@link #data}. */
    private short[] cellOffsets;

    /** Number of cell nodes. */
    private int tileCount;

    /** Index of the first link node. */
    private int nodeBase;

    /** Number of link nodes. */
    private int nodeCount;

    /** Index of the first branch node. */
    private int pairBase;

    /** Node to move to next; -1 = none. */
    private int target = -1;

    /** Currently active node; -1 = none. */
    private int selected = -1;

    /** Group loading steps of the current transition. */
    private int preCount;

    /** Node loading steps of the current transition. */
    private int postCount;

    /** Group id per node; -1 = none. */
    private byte[] nodeGroups;

    /** Percentage of the progress reserved for the image loading phase. */
    private int progressBase;

    /** The position currently receiving input, or null. */
    private Position current;

    /** Links of the active link node, or null. */
    private short[] activeLinks;

    /** The two targets of the active branch node, or null. */
    private short[] activeTargets;

    /** Built cell positions; null until built. */
    private Position[] cells;

    /** Per cell pairs of result code and transition target; null if none. */
    private short[][] extraCodes;

    /** Links per link node. */
    private short[][] nodeLinks;

    /** Targets per branch node. */
    private short[][] pairLinks;

    /** Number of branch nodes. */
    private int pairCount;

    /** True after a forward move; the entered cell then starts from state 0. */
    private boolean stepping;

    /** True if the active node is recorded as a return point when left. */
    private boolean returnPoint;

    /** Nodes to return to. */
    private short[] pathStack;

    /** Return-path stack depth. */
    private int pathDepth;

    /** True while a transition is being loaded. */
    private boolean animating;

    /** Number of steps in the current loading phase. */
    private int animSteps;

    /** Steps done in the current loading phase. */
    private int animIndex;

    /** True during the image loading phase. */
    private boolean loadingImages;

    /** Cells to build during the current transition. */
    private short[] candidates;

    /** Saved state per cell. */
    private byte[] levelStates;

    /** Number of transition codes. */
    private int tileTotal;

    /** Creates a level based on the level number. */
    public Level(int n, KeyHandler board) {
        loadLevel(n, board);
    }

    /** Runs one tick: the pending transition, or the board and the active position. */
    public void tick(int dt) {
        // A pending purchase flag makes node 7 the next target and builds its cell directly; the
        // flag is cleared so this happens once.
        if (BubblePopperGame.purchaseSaved) {
            target = 7;
            buildCell(7);
            BubblePopperGame.purchaseSaved = false;
        }
        // While a transition is pending, a tick only advances its loading and is not passed
        // on.
        if (target != -1) {
            // Finish the pending transition first.
            runTurn();
            return;
        }
        applyTransition(board.handleKey(selected, current, dt));
        if (current != null) {
            int result[] = current.press(dt);
            // The state is saved after every press and stored as a byte, so it must fit 0-255; it
            // is read back with & 0xFF.
            levelStates[selected] = (byte) current.getState();
            if (result != null) {
                // Result type 1 carries a transition code directly; type 0 carries a result code
                // that is looked up in the cell's pairs.
                if (result[0] == 1) {
                    applyTransition(result[1]);
                } else if (result[0] == 0) {
                    boolean matched = false;
                    short cd[] = extraCodes[selected];
                    // extraCodes holds pairs of result code and transition code. Every matching
                    // pair is applied, so when several match, the last one sets the target.
                    if (cd != null) {
                        int v = 0;
                        while (v < cd.length) {
                            short code = cd[v++];
                            short transition = cd[v++];
                            if (code == result[1]) {
                                applyTransition(transition);
                                matched = true;
                            }
                        }
                    }
                    // A result code that matches no pair goes to checkEnd, which may return to the
                    // last return point.
                    if (!matched) {
                        checkEnd(result[1]);
                    }
                }
            }
        }
    }

    /** Draws the current node, or the progress while a transition is loading. */
    public void paint(Graphics g) {
        if (animating) {
            byte oldGroup = (selected != -1) ? nodeGroups[selected] : -1;
            byte newGroup = nodeGroups[target];
            // progressBase is the share of the bar kept for the image phase, and the first phase
            // fills the rest. With progressBase 20, beforePct is 80; step 5 of 10 in the first
            // phase shows 40%, and step 3 of 6 in the image phase shows 80 + 10 = 90%.
            int beforePct = 100 - progressBase;
            int progPct;
            if (loadingImages) {
                progPct = beforePct + (animIndex * progressBase) / animSteps;
            } else {
                progPct = (animIndex * beforePct) / animSteps;
            }
            board.paintTransition(g, progPct, selected, target, oldGroup, newGroup);
            return;
        }
        if (current == null) {
            board.paintNode(selected, current, g);
        } else {
            board.paintNode(selected, current, g);
            board.paintPosition(selected, g, current);
        }
    }

    /** Forwards a key event to the active position and the board. */
    public void pointerMoved(int key, int action) {
        // Key input is ignored while a transition is loading.
        if (animating) {
            return;
        }
        if (current != null) {
            current.pointerMoved(key, action);
        }
        if (board != null) {
            board.pointerMoved(selected, current, key, action);
        }
    }

    /** Called when the level becomes visible. */
    public void enter() {
        board.show();
    }

    /** Called when the level is hidden. */
    public void leave() {
        board.hide();
    }

    private void loadLevel(int n, KeyHandler board) {
        this.board = board;
        data = Device.loadResource(n);
        byte d[] = data;
        int p = 0;

        // 1. Transition codes.
        int tileCount = d[p++] & 0xFF;
        dimension = d[p++] & 0xFF;
        tileCodes = new short[tileCount];
        tileTotal = tileCount;
        for (int i = 0; i < tileCount; i++) {
            // Each transition code is a big-endian 16-bit node index; the bytes 0x01 0x02 give
            // 258.
            tileCodes[i] = (short) (((d[p++] & 0xFF) << 8) | (d[p++] & 0xFF));
        }
        p++; // skipped byte
        this.tileCount = d[p++] & 0xFF;
        nodeBase = this.tileCount;
        nodeCount = d[p++] & 0xFF;
        pairBase = nodeBase + nodeCount;
        pairCount = d[p++] & 0xFF;
        // Nodes are numbered cells first, then link nodes, then branch nodes; setActive relies on
        // this order.
        int totalCells = this.tileCount + nodeCount + pairCount;

        // 2. Group ids and data offsets.
        nodeGroups = new byte[totalCells];
        for (int i = 0; i < totalCells; i++) {
            nodeGroups[i] = d[p++];
        }
        cellOffsets = new short[totalCells];
        for (int i = 0; i < totalCells; i++) {
            // Offsets are read as signed shorts, so node data must start below byte 32768 to be
            // indexed correctly.
            cellOffsets[i] = (short) (((d[p++] & 0xFF) << 8) | (d[p++] & 0xFF));
        }

        // 3. First node to enter.
        target = d[p++] & 0xFF;

        // 4. Load links and branches; cells are built on demand.
        cells = new Position[this.tileCount];
        extraCodes = new short[this.tileCount][];
        nodeLinks = new short[nodeCount][];
        pairLinks = new short[pairCount][];
        levelStates = new byte[this.tileCount];

        int cursor = this.tileCount;
        for (int i = 0; i < nodeCount; i++, cursor++) {
            loadNodeLinks(cursor);
        }
        for (int i = 0; i < pairCount; i++, cursor++) {
            loadPairLinks(cursor);
        }

        // 5. Stack for return paths.
        pathStack = new short[this.tileCount + pairCount + nodeCount];
        pathDepth = 0;
        returnPoint = false;
    }

    /** Carries out the pending transition, one time slice per call while loading. */
    private void runTurn() {
        // The loop runs again after entering a node, because a branch node sets a new target at
        // once; chains of branch nodes are then resolved in one call unless loading is needed.
        while (target != -1) {
            if (!animating) {
                byte oldGroup = (selected != -1) ? nodeGroups[selected] : -1;
                byte newGroup = nodeGroups[target];

                // Leave the old node and release cells no longer needed.
                if (selected != -1) {
                    if (oldGroup != -1) {
                        // Leaving a group that the new node neither has nor shares unloads the
                        // group and disposes every built cell in it. A node with no group only
                        // disposes its own cell.
                        if (oldGroup != newGroup && !board.isGroupShared(oldGroup, newGroup)) {
                            board.unloadGroup(oldGroup, newGroup);
                            for (int i = nodeGroups.length; --i >= 0; ) {
                                if (nodeGroups[i] == oldGroup && isCell(i)) {
                                    if (cells[i] != null) {
                                        disposeCell(i);
                                    }
                                }
                            }
                        }
                    } else if (isCell(selected) && cells[selected] != null) {
                        disposeCell(selected);
                    }
                    board.leaveNode(selected, target);
                    clearCurrent();
                }

                preCount = 0;
                // Entering a new group queues all of its unbuilt cells. Otherwise only the target
                // cell is queued, and only when it is not built yet.
                if (newGroup != -1 && newGroup != oldGroup) {
                    if (!board.isGroupShared(newGroup, oldGroup)) {
                        preCount = board.groupLoadSteps(newGroup);
                    }
                    // Collect the unbuilt cells of the new group.
                    int count = 0;
                    for (int i = 0; i < nodeGroups.length; i++) {
                        if (nodeGroups[i] == newGroup && isCell(i) && cells[i] == null) {
                            count++;
                        }
                    }
                    candidates = new short[count];
                    int k = 0;
                    for (int i = 0; i < nodeGroups.length; i++) {
                        if (nodeGroups[i] == newGroup && isCell(i) && cells[i] == null) {
                            candidates[k++] = (short) i;
                        }
                    }
                } else {
                    // Only the target cell, if not built yet.
                    if (isCell(target) && cells[target] == null) {
                        candidates = new short[] { (short) target };
                    } else {
                        candidates = new short[0];
                    }
                }

                postCount = board.nodeLoadSteps(target);
                animSteps = preCount + postCount + candidates.length;

                progressBase = board.progressShare(target);
                // With no steps to load, control falls through and the target is entered within
                // this same call.
                if (animSteps > 0) {
                    // Start loading over the following calls.
                    board.setLoading(target, true);
                    animIndex = 0;
                    animating = true;
                    loadingImages = false;
                    Device.cleanUp();
                    return;
                }
            } else {
                if (animIndex < animSteps) {
                    long tStart = System.currentTimeMillis();
                    // A do-while so that every call makes at least one step, even when a single
                    // step takes longer than the 100 ms slice; otherwise the loading could stall.
                    do {
                        if (loadingImages) {
                            // Image loading step.
                            ImageLoader.loadStep();
                        } else if (animIndex < preCount) {
                            // Group loading step.
                            board.loadGroupStep(nodeGroups[target], animIndex);
                        } else if (animIndex < postCount + preCount) {
                            // Node loading step.
                            int step = animIndex - preCount;
                            board.loadNodeStep(target, step);
                        } else {
                            // Build one cell.
                            int step = animIndex - preCount - postCount;
                            buildCell(candidates[step]);
                        }
                        animIndex++;
                    } while (animIndex < animSteps && (int) (System.currentTimeMillis() - tStart) < 100);
                    return;
                } else {
                    // The image phase is entered at most once per transition, after the first
                    // phase, and only if images are still pending. Its index restarts at 0 with
                    // its own step count.
                    if (!loadingImages) {
                        animSteps = ImageLoader.pendingSteps();
                        if (animSteps > 0) {
                            animIndex = 0;
                            loadingImages = true;
                            return;
                        }
                    }
                    board.setLoading(target, false);
                    animating = false;
                    DChocMIDlet.getInstance().resetFrameTimes();
                }
            }

            // Enter the target node.
            int old = selected;
            selected = target;
            target = -1;
            // Entering a node that is already on the return stack cuts the stack back to its
            // index, dropping that entry and every entry above it.
            for (int i = pathDepth; --i >= 0; ) {
                if (pathStack[i] == selected) {
                    pathDepth = i;
                    break;
                }
            }
            setActive(selected);
            board.enterNode(old, selected, current);
            // A branch node is left at once for one of its two targets.
            if (activeTargets != null) {
                followBranch(selected);
            }
        }
        DChocMIDlet.getInstance().resetFrameTimes();
    }

    /** Clears the references of the active node. */
    private void clearCurrent() {
        current = null;
        activeLinks = null;
        activeTargets = null;
        Device.cleanUp();
    }

    /** Activates the cell, link or branch node at index. */
    private void setActive(int index) {
        if (index < tileCount) {
            activateCell(index);
        } else if (index < tileCount + nodeCount) {
            activateLink(index);
        } else {
            activateBranch(index);
        }
    }

    /** Returns true if index refers to a cell. */
    private boolean isCell(int i) {
        return i < tileCount;
    }

    /** Activates the cell at index. */
    private void activateCell(int index) {
        current = cells[index];
        // After a forward move the cell starts from state 0; after a return it gets back its saved
        // state. The cell must already be built when it is activated.
        if (stepping) {
            current.setState(0);
        } else {
            current.setState(levelStates[selected] & 0xFF);
        }
        board.notifyPhase(index, current, 2);
        current.activate();
        board.notifyPhase(index, current, 3);
        // Whether this node is pushed on the return stack is decided when it is entered and used
        // when it is left.
        returnPoint = board.isReturnPoint(index);
    }

    /** Activates the link node at index. */
    private void activateLink(int index) {
        if (nodeLinks[index - nodeBase] == null) {
            loadNodeLinks(index);
        }
        activeLinks = nodeLinks[index - nodeBase];
        returnPoint = board.isReturnPoint(index);
    }

    /** Activates the branch node at index. */
    private void activateBranch(int index) {
        if (pairLinks[index - pairBase] == null) {
            loadPairLinks(index);
        }
        activeTargets = pairLinks[index - pairBase];
        // Branch nodes are never return points.
        returnPoint = false;
    }

    /** Follows the first or second target of a branch node. */
    private void followBranch(int index) {
        if (board.checkBranch(index)) {
            applyTransition(activeTargets[0]);
        } else {
            applyTransition(activeTargets[1]);
        }
    }

    // Loads cell data and creates its Position.
    private void buildCell(int p) {
        if (!board.shouldBuild(p)) {
            return;
        }

        byte[] d = data;
        int p2 = cellOffsets[p];

        // Number of faces.
        byte faceCount = d[p2++];

        // Pairs of result code and transition target.
        Vector buffer = new Vector();

        // Image/animation buffer.
        Image[][] ibuf = new Image[1][];
        Animation[] abuf = new Animation[1];

        byte style = d[p2++];
        byte styleData = d[p2++];
        Position cell = new Position();
        board.notifyPhase(p, cell, 0);
        board.setupPosition(p, cell, style, faceCount, styleData);

        byte selectedFace = d[p2++];
        board.setSelected(p, cell, selectedFace);

        // Cell text.
        int ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
        String text = board.getText(p, ti, -1);

        // Cell background.
        p2 = readImages(d, p2, 1, ibuf, abuf);
        Image bkgImg = (ibuf[0] == null) ? null : ibuf[0][0];
        Animation bkgAnim = abuf[0];

        byte bgMode = d[p2++];
        if (text != null && text.length() != 0 || bkgAnim != null || bkgImg != null) {
            if (bkgAnim != null) {
                board.setBackgroundAnimation(p, cell, text, bkgAnim, bgMode);
            } else {
                board.setBackgroundImage(p, cell, text, bkgImg, bgMode);
            }
        }

        byte leftCode = d[p2++];
        int leftTransition = d[p2++] & 0xFF;
        // A transition of 0xFF means none is attached to this code. Otherwise the pair is
        // stored in the order that tick reads it back, and each value is cut down to a short.
        if (leftTransition != 0xFF) {
            buffer.addElement(new Integer(leftCode));
            buffer.addElement(new Integer(leftTransition));
        }
        board.setSoftkey(p, cell, leftCode, 0);

        byte rightCode = d[p2++];
        int rightTransition = d[p2++] & 0xFF;
        if (rightTransition != 0xFF) {
            buffer.addElement(new Integer(rightCode));
            buffer.addElement(new Integer(rightTransition));
        }
        board.setSoftkey(p, cell, rightCode, 1);

        // Process face data.
        for (int i = 0; i < faceCount; i++) {
            // + Face type ID.
            byte fType = d[p2++];

            switch (fType) {
            case 0: {
                // + Face text ID.
                ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                String fText = board.getText(p, ti, i);

                // + Face background.
                p2 = readImages(d, p2, 3, ibuf, abuf);
                Image[] fImages = ibuf[0];
                Animation fAnim = abuf[0];

                // + Face special slot index.
                int fSlot = d[p2++] & 0xFF;
                // 0xFF means no special slot and becomes -1.
                if (fSlot == 0xFF) {
                    fSlot = -1;
                }

                board.addFace(p, cell, i, fType, fText, fAnim, fImages, fSlot);
            }
                break;
            case 1: {
                // + Face text ID.
                ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                String fText = board.getText(p, ti, i);

                // + Face background.
                p2 = readImages(d, p2, 4, ibuf, abuf);
                Image[] fImages = ibuf[0];
                Animation fAnim = abuf[0];

                // + Option texts.
                byte optionCount = d[p2++];
                String[] options = new String[optionCount];
                for (int j = 0; j < optionCount; j++) {
                    ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                    options[j] = board.getText(p, ti, i);
                }

                // + Option graphics.
                p2 = readImages(d, p2, optionCount, ibuf, abuf);
                Image[] oImages = ibuf[0];
                Animation oAnim = abuf[0];

                // + Face special slot index.
                int fSlot = d[p2++] & 0xFF;
                if (fSlot == 0xFF) {
                    fSlot = -1;
                }

                board.addListFace(p, cell, i, fText, fAnim, fImages, options, oAnim, oImages, fSlot);
            }
                break;
            case 2: {
                // + Face text ID.
                ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                String fText = board.getText(p, ti, i);

                // + Face background: image or animation.
                p2 = readImages(d, p2, 4, ibuf, abuf);
                Image[] fImages = ibuf[0];
                Animation fAnim = abuf[0];

                int fValue1 = d[p2++] & 0xFF;
                int fValue2 = d[p2++] & 0xFF;

                // + Face special slot index.
                int fSlot = d[p2++] & 0xFF;
                if (fSlot == 0xFF) {
                    fSlot = -1;
                }
                board.addNumericFace(p, cell, i, fText, fAnim, fImages, fValue1, fValue2, fSlot);
            }
                break;
            case 3: {
                // + Slider layout style.
                int lStyle = d[p2++] & 0xFF;

                // + First text ID.
                ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                String tText = board.getText(p, ti, i);

                // + Second text ID.
                ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                String nText = board.getText(p, ti, i);

                // + Slider background: image or animation.
                p2 = readImages(d, p2, 3, ibuf, abuf);
                Image[] tImages = ibuf[0];
                Animation tAnim = abuf[0];

                // + Slider initial cursor value.
                int tCursor = d[p2++] & 0xFF;
                // + Face special slot index.
                int tSlot = d[p2++] & 0xFF;
                if (tSlot == 0xFF) {
                    tSlot = -1;
                }

                board.addSliderFace(p, cell, i, lStyle, tText, nText, tAnim, tImages, tCursor, tSlot);
            }
                break;
            case 4: {
                // + Face text ID.
                ti = ((d[p2++] & 0xFF) << 24 | (d[p2++] & 0xFF) << 16 | (d[p2++] & 0xFF) << 8 | (d[p2++] & 0xFF));
                String iText = board.getText(p, ti, i);

                // + Face background: image or animation.
                p2 = readImages(d, p2, 1, ibuf, abuf);
                Image[] iImages = ibuf[0];
                Animation iAnim = abuf[0];

                // Face type 4 is added as type 1 with a single image entry and no slot.
                board.addFace(p, cell, i, 1, iText, iAnim, iImages, -1);
            }
                break;
            }
        }

        board.notifyPhase(p, cell, 1);
        board.finishPosition(p, cell);
        // A new cell always starts at state 0; activateCell sets the state it really uses.
        cell.setState(0);

        // Keep the cell.
        cells[p] = cell;

        // Keep the result code transitions.
        if (buffer.size() > 0) {
            short[] codes = new short[buffer.size()];
            for (int i = 0; i < buffer.size(); i++) {
                codes[i] = ((Integer) buffer.elementAt(i)).shortValue();
            }
            extraCodes[p] = codes;
        }
    }

    // Reads image or animation references from the level data; returns the new offset.
    private static int readImages(byte[] d, int p, int max, Image[][] ibuf, Animation[] abuf) {
        // The one-element arrays act as out-parameters; they are cleared first so a result from an
        // earlier call does not carry over.
        ibuf[0] = null;
        abuf[0] = null;
        int[] ibg = new int[max];
        byte[] tbg = new byte[max];
        boolean isAnim = false;
        boolean exists = false;
        for (int i = 0; i < max; i++) {
            // Each entry takes 5 bytes: a big-endian 32-bit id, where -1 means absent, and a type
            // byte. With max 3, 15 bytes are read.
            ibg[i] = (d[p++] & 0xFF) << 24 | (d[p++] & 0xFF) << 16 | (d[p++] & 0xFF) << 8 | (d[p++] & 0xFF);
            exists |= ibg[i] != -1;
            tbg[i] = d[p++];
            isAnim |= tbg[i] == 2 || tbg[i] == 3;
        }
        if (exists) {
            // If any entry is of type 2 or 3, all ids form a single animation and no images are
            // returned. Otherwise type 0 and type 1 load images in different ways, and any other
            // type leaves a null.
            if (isAnim) {
                abuf[0] = new Animation(ImageLoader.loadFrames(ibg, false), true);
            } else {
                ibuf[0] = new Image[max];
                for (int i = 0; i < max; i++) {
                    Image img = null;
                    if (tbg[i] == 0) {
                        img = Device.loadImage(ibg[i]);
                    } else if (tbg[i] == 1) {
                        img = ImageLoader.loadImage(ibg[i], 0, 1 << 16);
                    }
                    ibuf[0][i] = img;
                }
            }
        }
        return p;
    }

    /** Loads the links of a link node. */
    private void loadNodeLinks(int index) {
        byte[] d = data;
        int p = cellOffsets[tileCount + (index - nodeBase)];
        int entries = d[p++] & 0xFF;
        short[] links = new short[entries];
        for (int i = 0; i < entries; i++) {
            links[i] = (short) (d[p++] & 0xFF);
            // 0xFF marks an empty link and becomes -1, which applyTransition ignores.
            if (links[i] == 0xFF) {
                links[i] = -1;
            }
        }
        nodeLinks[index - nodeBase] = links;
    }

    /** Loads the two targets of a branch node. */
    private void loadPairLinks(int index) {
        byte[] d = data;
        int p = cellOffsets[tileCount + nodeCount + (index - pairBase)];
        short[] links = new short[2];
        links[0] = (short) (d[p++] & 0xFF);
        links[1] = (short) (d[p] & 0xFF);
        if (links[0] == 0xFF) {
            links[0] = -1;
        }
        if (links[1] == 0xFF) {
            links[1] = -1;
        }
        pairLinks[index - pairBase] = links;
    }

    /**
     * Applies a transition code: -1 does nothing, -2 follows the first link,
     * -3 returns to the last return point, other codes select a target node.
     */
    private void applyTransition(int target) {
        short rPos = -1;
        if (pathDepth > 0) {
            rPos = pathStack[pathDepth - 1];
        }
        if (target != -1) {
            // -2 moves along the first link of the active link node; it does nothing when no link
            // node is active or the node has no links.
            if (target == -2) {
                if (activeLinks != null && activeLinks.length > 0) {
                    applyTransition(activeLinks[0]);
                }
            } else if (target == -3) {
                // Returning pops the stack and keeps the saved state of the cell it returns to. With
                // no return point stored, rPos is -1 and the node stays.
                stepping = false;
                this.target = rPos;
                if (pathDepth > 0) {
                    pathDepth--;
                }
            } else if (target >= 0) {
                if (target < tileCodes.length) {
                    short tile = tileCodes[target];

                    if (tile == 0x1a && target == 6) {
                        if (!BubblePopperGame.modeTwoBought) {
                            tile = -1;
                            this.target = -1;
                            BubblePopperGame.prompt2Shown = true;
                            BubblePopperGame.nextScreen = 2;
                            BubblePopperGame.instance.tryPurchase(2);
                        }
                    }
                    if (tile == 0x1a && target == 7) {
                        tile = -1;
                        this.target = -1;
                        BubblePopperGame.prompt3Shown = true;
                        BubblePopperGame.creditSlot = BubblePopperGame.getTotalPaid();
                        BubblePopperGame.nextScreen = 1;
                        BubblePopperGame.instance.tryPurchase(3);
                    }
                    if (tile == 0x1a && target == 8) {
                        tile = -1;
                    }
                    if (tile == 0x1a && target == 9) {
                        switch (2) {
                        case 1:
                            tile = -1;
                            BubblePopperGame.prompt4Shown = true;
                            BubblePopperGame.nextScreen = 3;
                            BubblePopperGame.resetCredits();
                            BubblePopperGame.gameMode = 3;
                            SmsTask.results[0] = 0;
                            break;
                        case 4:
                            tile = -1;
                            break;
                        default:
                            break;
                        }
                    }
                    if (tile == 6 && target == 11) {
                        if (!BubblePopperGame.modeOneBought && Settings.level >= 2) {
                            tile = -1;
                            this.target = 7;
                            BubblePopperGame.nextScreen = 4;
                            BubblePopperGame.instance.tryPurchase(1);
                            BubblePopperGame.prompt1Shown = true;
                        }
                    }
                    if (tile != -1) {
                        // Apply the new position.
                        stepping = true;
                        this.target = tile;
                        // The state of the cell being left is saved first, so it can be restored
                        // when the cell is entered again without stepping.
                        if (isCell(selected)) {
                            levelStates[selected] = (byte) current.getState();
                        }

                        // If the return position is reached, return.
                        if (rPos == tile) {
                            stepping = false;
                            pathDepth--;
                        } else {
                            // Remember the current node as a return point.
                            if (returnPoint) {
                                pathStack[pathDepth++] = (short) selected;
                            }
                        }
                    }
                }
                // Notify the board of the transition code.
                board.onTransition(selected, target);
            }
        }
    }

    /** Handles an unmatched result code; codes of type 2 return to the last return point. */
    private void checkEnd(int cell) {
        int state = Device.getCodeType(cell);
        if (state == 2) {
            applyTransition(-3);
        }
    }

    /** Cleans up a cell. */
    private void disposeCell(int i) {
        if (cells[i] != null) {
            cells[i].dispose();
            cells[i] = null;
        }
    }

    /** Returns the loading progress in percent, or -1 if no transition is loading. */
    public int progress() {
        // animSteps is positive whenever animating is true, because loading starts only when there
        // are steps to load.
        return animating ? (animIndex * 100) / animSteps : -1;
    }
}
