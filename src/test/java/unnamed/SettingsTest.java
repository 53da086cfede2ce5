/*
 * Drives the play, results and how-to-play logic of Settings and SubMenu directly with key codes
 * and 40 ms updates; only the restart test boots the emulator. Boards are laid into the static,
 * column-major Settings.board from row strings and read back one row at a time. Each helper
 * presses one key, runs one update and zeroes the input latches, as the game scene does. Score,
 * level and playState are static, so each test starts a run with start().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import md.Emulator;

public class SettingsTest {
    private static final int UP = -1, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A new run in the given mode, its first level entered as GameScene does. */
    private static Settings start(int mode) {
        // The mode is set before the Settings is built and before enterPlay, which sets playState
        // 3.
        Settings.setSelection(mode);
        Settings s = new Settings();
        s.enterPlay();
        return s;
    }

    /** Lays the rows (top to bottom; '.' empty, 'a'.. colours) on the bottom of the board. */
    private static void lay(Settings s, int goal, String[] rows) {
        // A new empty board each time, so cells from an earlier lay do not remain.
        Settings.board = new byte[Settings.COLS][Settings.ROWS];
        for (int i = 0; i < rows.length; i++) {
            for (int c = 0; c < rows[i].length(); c++) {
                char ch = rows[i].charAt(c);
                Settings.board[c][Settings.ROWS - rows.length + i] = (byte) (ch == '.' ? 0 : ch - 'a' + 1);
            }
        }
        // The goal is the level score needed to win.
        s.goal = goal;
    }

    private static String row(int r) {
        StringBuffer sb = new StringBuffer();
        for (int c = 0; c < Settings.COLS; c++) {
            int v = Settings.board[c][r];
            sb.append(v == 0 ? '.' : (char) ('a' + v - 1));
        }
        return sb.toString();
    }

    /** One key press and one update, then the latches zeroed as GameScene does. */
    private static int play(Settings s, int key) {
        s.pointerPlay(key, 0);
        int r = s.updatePlay(40);
        // Both latches are zeroed so that the same key is not seen again on the next update.
        Settings.inputState = 0;
        s.keyState = 0;
        return r;
    }

    private static int results(Settings s, int key) {
        s.pointerResults(key, 0);
        int r = s.updateResults(40);
        s.keyState = 0;
        return r;
    }

    @Test
    public void firePopsTheFourNeighbourGroupScoresNTimesNMinusOneAndTheBoardSettles() {
        Settings s = start(0);
        // Row 8 is "aca" and row 9 is "aabcc"; the cursor starts on column 0 of the bottom row.
        lay(s, 150, new String[] { "aca", "aabcc" });
        // the lone b at (2, bottom) does not pop
        play(s, RIGHT);
        play(s, RIGHT);
        // FIRE on the lone b returns 0 and changes nothing.
        assertEquals(0, play(s, FIRE));
        assertEquals("aabcc...", row(9));
        assertEquals(0, Settings.score);
        // three a's pop (the diagonal a stays): 3 * 2 points; c falls, the empty columns close
        play(s, LEFT);
        play(s, LEFT);
        // a's at (0,8), (0,9) and (1,9) pop for 3 × 2 = 6 points. Column 1's c falls to row 9, and
        // the empty column 0 closes, which shifts everything left.
        assertEquals(0, play(s, FIRE));
        assertEquals(6, Settings.score);
        assertEquals(".a......", row(8));
        assertEquals("cbcc....", row(9));
        // The adjacent c's still form a group, so play goes on with state 0.
        assertEquals(0, Settings.playState);
    }

    @Test
    public void noGroupLeftEndsTheLevelWonByTheGoalElseLostAndRetriedFromItsStartScore() {
        Settings s = start(0);
        lay(s, 2, new String[] { "aa" });
        // The pop makes 2, equal to the goal, and no group is left. play returns 2, and playState
        // 1 marks the level as won.
        assertEquals(2, play(s, FIRE));
        assertEquals(1, Settings.playState);
        // UP does nothing on the results. FIRE returns 3 and moves the level to 1.
        assertEquals(0, results(s, UP));
        assertEquals(3, results(s, FIRE));
        assertEquals(1, Settings.level);
        s.enterPlay();
        assertEquals(3, Settings.playState);
        // This pop makes only 2 of the goal of 3 and leaves no group, so the level is lost
        // (playState 2) with a total score of 4.
        lay(s, 3, new String[] { "aa" });
        assertEquals(2, play(s, FIRE));
        assertEquals(2, Settings.playState);
        assertEquals(4, Settings.score);
        // SOFT_RIGHT on a lost result returns 2. FIRE retries level 1 with the score back to its
        // level-start value, 2.
        assertEquals(2, results(s, SOFT_RIGHT));
        assertEquals(3, results(s, FIRE));
        assertEquals(1, Settings.level);
        assertEquals(2, Settings.score);
    }

    @Test
    public void leftSoftkeyPausesAndEnteringPlayAgainGoesOn() {
        Settings s = start(0);
        // SOFT_LEFT returns 1 and sets pause state 5; enterPlay resumes with 3.
        assertEquals(1, play(s, SOFT_LEFT));
        assertEquals(5, Settings.playState);
        s.enterPlay();
        assertEquals(3, Settings.playState);
    }

    @Test
    public void challengeEndsTheLevelWhenTheTimeRunsOut() {
        Settings s = start(1);
        play(s, UP);
        // Challenge time adds up to 40 + 89920 = 89960 ms with no end. The next 40 ms reaches
        // 90000, and the level ends with 2.
        assertEquals(0, s.updatePlay(89920));
        assertEquals(2, s.updatePlay(40));
        assertEquals(2, Settings.playState);
    }

    @Test
    public void howToPlayTurnsPagesAndLeavesWithTheLevelNotice() {
        SubMenu m = new SubMenu(new Settings());
        m.enter();
        // From page 1, three FIREs reach page 4, LEFT goes back to 3, RIGHT returns to 4, and FIRE
        // reaches 5, each returning 0. result is zeroed after each, as the caller would.
        int[] keys = { FIRE, FIRE, FIRE, LEFT, RIGHT, FIRE };
        for (int i = 0; i < keys.length; i++) {
            m.pointerPressed(keys[i], 0);
            assertEquals(0, m.update(40));
            m.result = 0;
        }
        m.pointerPressed(FIRE, 0);
        // FIRE on the last page leaves with 3, the level notice.
        assertEquals(3, m.update(40));
    }

    @Test
    public void flagsAndProgressSurviveARestart() {
        Emulator.boot();
        // the game's own start-up read of the record store (load step 7) is over
        Emulator.waitFor("the game loaded", new Emulator.Condition() {
            public boolean holds() {
                return Device.getCodeType(2) == 2;
            }
        });
        // The progress is cleared and flag 1024 set before a won level and its results.
        Settings.resetProgress();
        Settings.setFlag(1024);
        Settings s = start(0);
        lay(s, 2, new String[] { "aa" });
        play(s, FIRE);
        s.enterResults();
        // Clearing memory again removes the flag, and refresh on a new Settings brings back flag
        // 1024 and a progress of 10 for mode 0. Flag 1, never set, stays false.
        Settings.resetProgress();
        assertFalse(Settings.hasFlag(1024));
        new Settings().refresh();
        assertTrue(Settings.hasFlag(1024));
        assertFalse(Settings.hasFlag(1));
        assertEquals(10, Settings.getProgress(0));
    }
}
