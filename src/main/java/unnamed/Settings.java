package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game: a board of coloured bubbles with a cursor. Fire pops the group under the cursor (the
 * 4-neighbour bubbles of one colour, at least two); a group of n scores n*(n-1). Bubbles then fall
 * and empty columns close to the left. The level ends when no group of two or more is left (or,
 * in challenge mode, when the time runs out): the level is won if its score reached the goal.
 * Also keeps the saved flags and progress in the record store.
 */
public class Settings {
    static final int COLS = 8, ROWS = 10;
    /** Levels whose progress is saved. */
    private static final int SAVED_LEVELS = 32;
    private static final String STORE = "BubblePopper_save";
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, PAUSE = 32;
    private static final int[] COLOURS = { 0xE02020, 0x20B040, 0x2060E0, 0xE0C020, 0xA040C0, 0x20C0C0 };
    private static final int[] DC = { 1, -1, 0, 0 };
    private static final int[] DR = { 0, 0, 1, -1 };

    public static Animation leftIcon;
    public static Animation rightIcon;
    /** 0 playing, 1 level won, 2 level lost, 3 ready (no key pressed yet), 5 paused. */
    public static int playState;
    /** The play keys pressed since the last update, as UP..PAUSE bits. */
    public static int inputState;
    /** The current level index, counted from 0. */
    public static int level;
    /** Total score of the run. */
    public static int score;
    public static boolean sessionActive;
    public static boolean milestoneShown;
    /** -1 none, 0 story, 1 challenge (against the clock). */
    private static int mode;
    private static int flags;
    /** Best score of each level in tenths of its goal (10 = goal reached), at most 127. */
    private static byte[] progress = new byte[SAVED_LEVELS];
    /** board[column][row], row 0 at the top; 0 empty, 1.. a colour. Null when no level is on. */
    static byte[][] board;
    /** The key pressed on the results page (Device.getKeyCode), 0 for none. */
    public int keyState;
    public SubMenu subMenu;
    Drawable listener;
    /** Goal score of the current level. */
    int goal;
    private int colours;
    private int levelScore;
    /** The run score when the current level started; a retry starts from it again. */
    private int startScore;
    private int cursorCol, cursorRow;
    /** Challenge mode: milliseconds left. */
    private int timeLeft;
    private boolean timedOut;
    private int pausedFrom;
    /** Whether the play load steps are building a new board. */
    private boolean building;
    /** The lines of the results page, made by loadResults. */
    private String[] resultLines;
    private boolean[] mark = new boolean[COLS * ROWS];
    private int[] stack = new int[COLS * ROWS];

    public static void clearSession() {
        sessionActive = false;
    }

    public static int currentMusic() {
        return 65546;
    }

    public static int getProgress(int level) {
        return level >= 0 && level < SAVED_LEVELS ? progress[level] : 0;
    }

    public static boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public static void setFlag(int flag) {
        flags |= flag;
    }

    /** Drops the board when the game group is left. */
    public static void release() {
        board = null;
    }

    /** A new run: level 0, score 0. */
    public static void resetGame() {
        level = 0;
        score = 0;
    }

    public static void resetProgress() {
        flags = 0;
        milestoneShown = false;
        progress = new byte[SAVED_LEVELS];
    }

    /** Writes the one record: int flags, boolean milestoneShown, then one byte per saved level. */
    public static void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(flags);
            out.writeBoolean(milestoneShown);
            out.write(progress);
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    /** Reads what save wrote; an empty store leaves everything as it is. */
    public void refresh() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                flags = in.readInt();
                milestoneShown = in.readBoolean();
                in.readFully(progress);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /** Picking story (0) or challenge (1) in the menu starts a new run. */
    public static void setSelection(int mode) {
        Settings.mode = mode;
        if (mode >= 0) {
            resetGame();
            release();
        }
    }

    public void setListener(Drawable listener) {
        this.listener = listener;
    }

    /** Load steps of a node: 6 play, 11 results, 12 how-to-play. */
    public int getValue(int node) {
        switch (node) {
            case 6:
                return 6;
            case 11:
                return 11;
            case 12:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Builds a new level when none is on: step 0 sets the level up, steps 1..4 fill two columns
     * each, step 5 fills again until a group can be popped. With a level on, nothing is done.
     */
    public void loadPlay(int step) {
        if (step == 0) {
            building = board == null;
        }
        if (!building) {
            return;
        }
        if (step == 0) {
            board = new byte[COLS][ROWS];
            resetLevel();
            resetTimers();
        } else if (step <= 4) {
            fill((step - 1) * COLS / 4, step * COLS / 4);
        } else {
            while (!hasMoves()) {
                fill(0, COLS);
            }
            building = false;
        }
    }

    private void fill(int from, int to) {
        for (int c = from; c < to; c++) {
            for (int r = 0; r < ROWS; r++) {
                board[c][r] = (byte) (1 + Random.nextInt(colours));
            }
        }
    }

    /** Starts a new level when none is on, or goes on after a pause. */
    public void enterPlay() {
        if (board == null) {
            for (int i = 0; i < getValue(6); i++) {
                loadPlay(i);
            }
        } else if (playState == 5) {
            playState = pausedFrom;
        }
    }

    public int updatePlay(int dt) {
        int keys = inputState;
        if (playState == 1 || playState == 2) {
            return 2;
        }
        if ((keys & PAUSE) != 0) {
            pausedFrom = playState;
            playState = 5;
            return 1;
        }
        if (keys != 0) {
            playState = 0;
        }
        if ((keys & UP) != 0 && cursorRow > 0) {
            cursorRow--;
        }
        if ((keys & DOWN) != 0 && cursorRow < ROWS - 1) {
            cursorRow++;
        }
        if ((keys & LEFT) != 0 && cursorCol > 0) {
            cursorCol--;
        }
        if ((keys & RIGHT) != 0 && cursorCol < COLS - 1) {
            cursorCol++;
        }
        if ((keys & FIRE) != 0 && pop(cursorCol, cursorRow) && !hasMoves()) {
            endLevel();
        }
        if (mode == 1 && playState == 0) {
            timeLeft -= dt;
            if (timeLeft <= 0) {
                timeLeft = 0;
                timedOut = true;
                endLevel();
            }
        }
        return playState == 1 || playState == 2 ? 2 : 0;
    }

    private void endLevel() {
        playState = levelScore >= goal ? 1 : 2;
    }

    /** Pops the group at (col, row) if it has two bubbles or more, scores it, and lets the board settle. */
    private boolean pop(int col, int row) {
        int n = group(col, row);
        if (n < 2) {
            return false;
        }
        for (int i = 0; i < mark.length; i++) {
            if (mark[i]) {
                board[i / ROWS][i % ROWS] = 0;
            }
        }
        levelScore += n * (n - 1);
        score += n * (n - 1);
        settle();
        return true;
    }

    /** Marks the 4-neighbour group of one colour at (col, row) and returns its size (0 if empty). */
    private int group(int col, int row) {
        for (int i = 0; i < mark.length; i++) {
            mark[i] = false;
        }
        byte colour = board[col][row];
        if (colour == 0) {
            return 0;
        }
        int size = 0, top = 0;
        stack[top++] = col * ROWS + row;
        mark[col * ROWS + row] = true;
        while (top > 0) {
            int i = stack[--top];
            size++;
            for (int d = 0; d < 4; d++) {
                int c = i / ROWS + DC[d], r = i % ROWS + DR[d];
                if (c >= 0 && c < COLS && r >= 0 && r < ROWS && !mark[c * ROWS + r] && board[c][r] == colour) {
                    mark[c * ROWS + r] = true;
                    stack[top++] = c * ROWS + r;
                }
            }
        }
        return size;
    }

    /** Drops the bubbles of each column to its bottom and moves the empty columns to the right. */
    private void settle() {
        int to = 0;
        for (int c = 0; c < COLS; c++) {
            byte[] column = board[c];
            int dst = ROWS;
            for (int r = ROWS; --r >= 0; ) {
                if (column[r] != 0) {
                    byte v = column[r];
                    column[r] = 0;
                    column[--dst] = v;
                }
            }
            if (dst < ROWS) {
                board[c] = board[to];
                board[to++] = column;
            }
        }
    }

    /** Whether two neighbours share a colour somewhere. */
    private boolean hasMoves() {
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                byte v = board[c][r];
                if (v != 0 && ((r + 1 < ROWS && board[c][r + 1] == v) || (c + 1 < COLS && board[c + 1][r] == v))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void pointerPlay(int key, int action) {
        int code = Device.getKeyCode(key);
        if (action == 0 && code == Canvas.KEY_NUM5) {
            inputState |= FIRE;
        } else if (action == 0 && code == -6) {
            inputState |= PAUSE;
        } else if (action != 1) {
            inputState |= code == Canvas.KEY_NUM2 ? UP : code == Canvas.KEY_NUM8 ? DOWN
                : code == Canvas.KEY_NUM4 ? LEFT : code == Canvas.KEY_NUM6 ? RIGHT : 0;
        }
    }

    public void paintPlay(Graphics g) {
        OverlayRenderer.paintBackground(g);
        TextRenderer font = listener.getFonts()[1];
        int w = Device.getScreenWidth();
        int h = Device.getScreenHeight();
        int line = font.getHeight();
        font.drawString(g, text(30, "" + (level + 1)), 4, 1, Graphics.TOP | Graphics.LEFT);
        font.drawString(g, text(28, "" + score), w - 4, 1, Graphics.TOP | Graphics.RIGHT);
        font.drawString(g, text(29, levelScore + "/" + goal), 4, 1 + line, Graphics.TOP | Graphics.LEFT);
        if (mode == 1) {
            font.drawString(g, text(31, "" + (timeLeft + 999) / 1000), w - 4, 1 + line, Graphics.TOP | Graphics.RIGHT);
        }
        int top = 2 + 2 * line;
        int size = Math.min(w / COLS, (h - top) / ROWS);
        int left = (w - size * COLS) / 2;
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                int v = board[c][r];
                if (v != 0) {
                    int x = left + c * size, y = top + r * size;
                    g.setColor(COLOURS[v - 1]);
                    g.fillArc(x + 1, y + 1, size - 2, size - 2, 0, 360);
                    g.setColor(0xFFFFFF);
                    g.fillArc(x + size / 4, y + size / 4, size / 4, size / 4, 0, 360);
                }
            }
        }
        g.setColor(0xFFFFFF);
        g.drawRect(left + cursorCol * size, top + cursorRow * size, size - 1, size - 1);
        g.setColor(0);
        g.drawRect(left + cursorCol * size + 1, top + cursorRow * size + 1, size - 3, size - 3);
    }

    /** The results page, one line per step: title, level, level score, goal, run score, two key hints. */
    public void loadResults(int step) {
        if (step == 0) {
            resultLines = new String[7];
        }
        if (step < resultLines.length) {
            boolean won = playState == 1;
            int[] ids = { won ? 32 : timedOut ? 38 : 33, 30, 37, 29, 28, won ? 34 : 35, 36 };
            int[] values = { 0, level + 1, levelScore, goal, score, 0, 0 };
            resultLines[step] = text(ids[step], "" + values[step]);
        }
    }

    /** Records the level's progress, saving it when it is better than before. */
    public void enterResults() {
        int p = goal > 0 ? Math.min(127, levelScore * 10 / goal) : 0;
        if (level < SAVED_LEVELS && p > progress[level]) {
            progress[level] = (byte) p;
            save();
        }
    }

    /** Fire goes on (won: the next level; lost: the same level again from its starting score). */
    public int updateResults(int dt) {
        switch (keyState) {
            case Canvas.KEY_NUM5:
                if (playState == 1) {
                    level++;
                } else {
                    score = startScore;
                }
                board = null;
                return 3;
            case -6:
                return 1;
            case -7:
                return 2;
            default:
                return 0;
        }
    }

    public void paintResults(Graphics g) {
        OverlayRenderer.paintBackground(g);
        TextRenderer[] fonts = listener.getFonts();
        int x = Device.getScreenWidth() / 2;
        int y = 24;
        for (int i = 0; i < resultLines.length; i++) {
            TextRenderer font = fonts[i == 0 ? 2 : 1];
            font.drawString(g, resultLines[i], x, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight() + (i == 0 || i == 4 ? 12 : 4);
        }
    }

    public void pointerResults(int key, int action) {
        if (action == 0) {
            keyState = Device.getKeyCode(key);
        }
    }

    public void resetBoard() {
        board = null;
    }

    /** Challenge mode: 90 seconds on level 0, 5 fewer on each next level, at least 30. */
    public void resetTimers() {
        timeLeft = Math.max(30, 90 - 5 * level) * 1000;
        timedOut = false;
    }

    /**
     * Level set-up: 4 colours on levels 0..2, 5 on 3..5, 6 after. The goal starts at 150, 100 and
     * 60 for 4, 5 and 6 colours and grows by 20 on each next level with as many colours (by 60 at
     * most).
     */
    public void resetLevel() {
        colours = Math.min(6, 4 + level / 3);
        goal = (colours == 4 ? 150 : colours == 5 ? 100 : 60) + 20 * Math.min(3, level - 3 * (colours - 4));
        levelScore = 0;
        startScore = score;
        cursorCol = 0;
        cursorRow = ROWS - 1;
        playState = 3;
    }

    /** A text of the table with {0} filled in. */
    static String text(int id, String value) {
        return Device.formatString(Device.getText(id), new String[] { value });
    }
}
