/*
 * Drives the story game through the emulator by pressing keys and waiting for screen text, and
 * checks the static state in Settings and BubblePopperGame along the way. The helpers build on one
 * another. startStory goes from the main menu to level one, pause opens the pause menu, and
 * quitToMenu uses pause to get back to the menu. lay swaps in a known board by reflection on the
 * private Settings.board. The @Before hook puts each test on the main menu, and each test finishes
 * there again, either by quitting or by declining the offer.
 */
package md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import unnamed.BubblePopperGame;
import unnamed.Device;
import unnamed.Settings;

/**
 * The game page (level 65550) driven by keys from the main menu: a story game, its pages, play,
 * pause menu, results and the trial's end. Each test starts and ends on the main menu.
 */
public class GameTest {
    /**
     * The main menu's story entry; seeing it again is also the sign that the main menu is back.
     */
    private static final String STORY = "剧情模式（试玩）";

    @Before
    public void mainMenu() {
        Emulator.mainMenu();
    }

    /**
     * Settings.board is private, so both board() and lay() reach it through this accessible Field.
     */
    static Field boardField() throws Exception {
        Field f = Settings.class.getDeclaredField("board");
        f.setAccessible(true);
        return f;
    }

    /** A copy of the board. */
    static byte[][] board() throws Exception {
        // The static field is read with a null target and gives the live columns. Each column is
        // cloned so that later play cannot change the snapshot.
        byte[][] b = (byte[][]) boardField().get(null);
        byte[][] copy = new byte[b.length][];
        for (int c = 0; c < b.length; c++) {
            copy[c] = (byte[]) b[c].clone();
        }
        return copy;
    }

    /**
     * Lays a known board: the rows (top to bottom; '.' empty, 'a'.. colours) on its bottom. The
     * cursor starts on the bottom left cell.
     */
    static void lay(String[] rows) throws Exception {
        // The board is column-major, 8 columns by 10 rows, with row 9 at the bottom, and rows are
        // filled in from the bottom. For {"aacbb"}, the row index is 10 - 1 + 0 = 9, and columns 0
        // to 4 get 1, 1, 3, 2, 2.
        final byte[][] b = new byte[8][10];
        for (int i = 0; i < rows.length; i++) {
            for (int c = 0; c < rows[i].length(); c++) {
                char ch = rows[i].charAt(c);
                b[c][10 - rows.length + i] = (byte) (ch == '.' ? 0 : ch - 'a' + 1);
            }
        }
        final Field f = boardField();
        // The array is installed through Emulator.onLoop rather than set from the test thread. The
        // checked exception is wrapped because Runnable.run cannot throw it.
        Emulator.onLoop(new Runnable() {
            public void run() {
                try {
                    f.set(null, b);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The whole board of one colour: one pop clears it and wins any level. */
    static String[] full() {
        // Ten rows of eight a's fill all 80 cells with colour 1, which makes a single group.
        String[] rows = new String[10];
        Arrays.fill(rows, "aaaaaaaa");
        return rows;
    }

    /** Chooses the story from the main menu; skips the how-to-play pages if shown; starts. */
    static void startStory() {
        Emulator.choose(STORY);
        // The how-to-play pages show only before the first game, so the wait accepts either the
        // pages or the level notice.
        Emulator.waitFor("the pages or the level notice", new Emulator.Condition() {
            public boolean holds() {
                String s = Emulator.screenText();
                return s.indexOf("玩法说明") != -1 || s.indexOf("准备好了吗？") != -1;
            }
        });
        if (Emulator.screenText().indexOf("玩法说明") != -1) {
            // SOFT_RIGHT leaves the pages early and goes on to the level notice.
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        Emulator.waitForText("准备好了吗？");
        // FIRE on the level notice starts play; the level-one title confirms it.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("第1关");
    }

    static void pause() {
        // SOFT_LEFT in play opens the pause menu, whose continue entry shows that it is up.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForText("继续游戏");
    }

    static void quitToMenu() {
        pause();
        Emulator.choose("退出到菜单");
        Emulator.waitForText(STORY);
    }

    @Test
    public void theHowToPlayPagesComeBeforeTheFirstGameOnly() {
        // Clearing the progress makes this the first game, so the pages appear.
        Settings.resetProgress();
        Emulator.choose(STORY);
        Emulator.waitForText("玩法说明");
        Emulator.waitForText("1/5");
        // FIRE turns a page (1/5 to 2/5), and SOFT_RIGHT then skips the rest.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("2/5");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForText("准备好了吗？");
        // By the time the level notice shows, flag 1024 is set; the second start below then shows
        // no pages.
        assertTrue(Settings.hasFlag(1024));
        Emulator.waitForText("开始");
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("得分 0");
        // playState 3 is the state that enterPlay sets at a level's start.
        assertEquals(3, Settings.playState);
        quitToMenu();

        Emulator.choose(STORY);
        // The condition fails the test at once if a page appears while it waits for the notice.
        Emulator.waitFor("the level notice, no pages", new Emulator.Condition() {
            public boolean holds() {
                String screen = Emulator.screenText();
                assertEquals(screen, -1, screen.indexOf("玩法说明"));
                return screen.indexOf("准备好了吗？") != -1;
            }
        });
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("第1关");
        quitToMenu();
    }

    @Test
    public void popPauseSoundAndAMidletPauseKeepTheBoard() throws Exception {
        startStory();
        // Row 9 becomes a a c b b, with the cursor on the left a. FIRE pops the two a's for 2 × (2
        // − 1) = 2 points.
        lay(new String[] { "aacbb" });
        Emulator.waitForText("得分 0");
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("得分 2");
        assertEquals(2, Settings.score);
        // Snapshot taken after the pop; it is compared after each resume below.
        byte[][] before = board();

        pause();
        // The pause menu is playState 5, and continuing puts it back to 0.
        assertEquals(5, Settings.playState);
        Emulator.press(Emulator.FIRE); // face 0: continue
        Emulator.waitForText("得分 2");
        assertEquals(0, Settings.playState);
        assertTrue(Arrays.deepEquals(before, board()));

        pause();
        // The pause menu's sound option starts at level 0; the helper switches it on and back off.
        Emulator.select("声音");
        assertEquals(0, Device.getSoundLevel());
        Emulator.toggleSoundOnAndOff();
        Emulator.press(Emulator.SOFT_RIGHT); // resume
        Emulator.waitForText("得分 2");

        // After a platform pause and a restart 300 ms later, the game comes back on the pause menu
        // rather than in play. The score and board are unchanged.
        DChocMIDlet.instance.pauseApp();
        Emulator.sleep(300);
        DChocMIDlet.instance.startApp();
        Emulator.waitForText("继续游戏");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForText("得分 2");
        assertTrue(Arrays.deepEquals(before, board()));
        quitToMenu();
    }

    @Test
    public void wonLevelsGoOnLostOnesAreRetriedAndTheTrialStopsTheThird() throws Exception {
        startStory();
        // One pop of the full board wins level 0.
        lay(full());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("过关！");
        Emulator.press(Emulator.FIRE);
        // The next level has index 1 and a goal of 170.
        Emulator.waitForText("目标 0/170"); // play on the next level
        assertEquals(1, Settings.level);

        // Popping the lone pair leaves no group, and 2 points is below the goal of 170, so the
        // level is lost.
        lay(new String[] { "aa" });
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("游戏结束");
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("目标 0/170"); // the same level again
        assertEquals(1, Settings.level);
        // The retry restores the score from the level's start: 6320 from the full-board pop (80 ×
        // 79). The 2 points of the lost try are dropped.
        assertEquals(6320, Settings.score);

        lay(full());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("过关！");
        // The offer flag is still false on the results screen. It turns true only after FIRE
        // leaves the second win, with level 2 reached.
        assertFalse(BubblePopperGame.storyOffer);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the story offer", new Emulator.Condition() {
            public boolean holds() {
                return BubblePopperGame.storyOffer;
            }
        });
        assertEquals(2, Settings.level);
        // Declining the offer returns to the main menu and clears the flag.
        Emulator.press(Emulator.SOFT_RIGHT); // no purchase
        Emulator.waitForText(STORY);
        assertFalse(BubblePopperGame.storyOffer);
    }
}
