/*
 * Runs Level on menu data 65551 against a recording KeyHandler and checks the log of calls that
 * Level makes. Keys go in through pointerMoved and time through tick. The Board answers as a menu
 * board would where it matters: splash nodes 17 and 18 return -2, group 7 takes three load steps,
 * and isReturnPoint decides where back may lead. Each test starts on a booted game with loading
 * over and the level on node 7. That node is reached by ticking until node 0 is entered, then
 * pressing FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import md.Emulator;

/** Level's rules on the real menu data 65551, with a board that records what Level asks of it. */
public class LevelTest {
    /** Records Level's calls; builds faces and softkeys into the Position as the menu board does. */
    static class Board implements KeyHandler {
        /**
         * Each entry ends with ';', so a search for "enter 7 1;" cannot match "enter 7 10;".
         */
        final StringBuffer log = new StringBuffer();
        /**
         * The Position last passed to enterNode, kept so tests can inspect the menu that was
         * entered.
         */
        Position entered;

        void log(String s) { log.append(s).append(';'); }
        /**
         * Returning -2 makes Level follow the node's first link on its own, so the splashes pass
         * without keys.
         */
        public int handleKey(int node, Position p, int dt) { return node == 17 || node == 18 ? -2 : -1; }
        public boolean checkBranch(int node) { log("branch " + node); return false; }
        /**
         * Only group 7 has load steps, three of them, which gives the log entries "load 7 0" to
         * "load 7 2".
         */
        public int groupLoadSteps(int group) { log("steps " + group); return group == 7 ? 3 : 0; }
        public void loadGroupStep(int group, int step) { log("load " + group + " " + step); }
        public void unloadGroup(int group, int next) { log("unload " + group + " " + next); }
        public void enterNode(int from, int to, Position p) { log("enter " + from + " " + to); entered = p; }
        public void onTransition(int node, int code) { log("code " + node + " " + code); }
        boolean menuReturns = true;
        /**
         * The splashes are never return points. Nodes 0 and 7 are return points only while
         * menuReturns is true, and every other node always is.
         */
        public boolean isReturnPoint(int node) { return node != 17 && node != 18 && (menuReturns || node != 0 && node != 7); }
        public boolean shouldBuild(int node) { return true; }
        public boolean isGroupShared(int group, int other) { return false; }
        public int nodeLoadSteps(int node) { return 0; }
        public int progressShare(int node) { return 0; }
        public String getText(int node, int textId, int face) { return Device.getText(textId); }
        public void setSoftkey(int node, Position p, int code, int softkey) { p.setSoftkey(code, softkey); }
        /**
         * Every position gets the same 176 by 208 area.
         */
        public void finishPosition(int node, Position p) { p.setArea(0, 0, 176, 208); }
        public void addFace(int node, Position p, int face, int type, String text, Animation a, Image[] i, int code) {
            p.addImageItem(face, type, text, i, code);
        }
        public void addListFace(int node, Position p, int face, String text, Animation a, Image[] i, String[] options,
            Animation oa, Image[] oi, int code) {
            p.addImageList(face, text, i, options, oi, code);
        }
        public void paintTransition(Graphics g, int pct, int from, int to, int fromGroup, int toGroup) {}
        public void paintNode(int node, Position p, Graphics g) {}
        public void paintPosition(int node, Graphics g, Position p) {}
        public void pointerMoved(int node, Position p, int key, int action) {}
        public void show() {}
        public void hide() {}
        public void loadNodeStep(int node, int step) {}
        public void leaveNode(int from, int to) {}
        public void setLoading(int node, boolean loading) {}
        public void notifyPhase(int node, Position p, int phase) {}
        public void setupPosition(int node, Position p, int style, int faces, int data) {}
        public void setSelected(int node, Position p, int count) {}
        public void setBackgroundAnimation(int node, Position p, String text, Animation a, int mode) {}
        public void setBackgroundImage(int node, Position p, String text, Image image, int mode) {}
        public void addNumericFace(int node, Position p, int face, String text, Animation a, Image[] i, int value,
            int max, int code) {}
        public void addSliderFace(int node, Position p, int style, int cursor, String text, String text2,
            Animation a, Image[] i, int value, int code) {}
    }

    private final Board board = new Board();
    private Level level;

    @Before
    public void menuLevel() {
        Emulator.boot();
        Emulator.waitFor("the game to load", new Emulator.Condition() {
            public boolean holds() {
                return BubblePopperGame.menuOpen && ImageLoader.pendingSteps() == 0;
            }
        });
        // A new Level is built on each call, so calling menuLevel again starts from node 31 with
        // the Board's current answers.
        level = new Level(65551, board);
        // The level ticks through the splashes to node 0, then FIRE moves it to node 7.
        until("enter 18 0", 0);
        until("enter 0 7", Emulator.FIRE);
    }

    /** Ticks the level until the log holds the entry, pressing the key first (0 = none). */
    private void until(String entry, int key) {
        // A key of 0 means only ticking, with no press.
        if (key != 0) {
            level.pointerMoved(key, 0);
        }
        // At most 50 ticks of 40 ms each, 2 s of level time, before the assertion fails.
        for (int i = 0; i < 50 && board.log.toString().indexOf(entry + ";") == -1; i++) {
            level.tick(40);
        }
        assertTrue(entry + " in " + board.log, board.log.toString().indexOf(entry + ";") != -1);
    }

    /**
     * Each press gets one tick, so it is handled before the next press.
     */
    private void keys(int key, int n) {
        for (int i = 0; i < n; i++) {
            level.pointerMoved(key, 0);
            level.tick(40);
        }
    }

    @Test
    public void startBranchSplashGroupAndLinksLeadToTheMainMenu() {
        // From -1, the start enters 31, whose false branch reports code 12. It loads group 7 in
        // three steps, passes splashes 17 and 18 to node 0, and FIRE then enters 7.
        assertEquals("enter -1 31;branch 31;code 31 12;steps 7;load 7 0;load 7 1;load 7 2;enter 31 17;"
            // -2 follows each splash's first link: codes 13 and 14; group 7 is left only at 18 -> 0
            + "code 17 13;enter 17 18;code 18 14;unload 7 -1;enter 18 0;code 0 16;enter 0 7;", board.log.toString());
    }

    @Test
    public void backReturnsToTheMainMenuWithItsSelection() {
        // Two downs select the entry that leads to node 1; the Position's state, 7, records that
        // selection.
        keys(Emulator.DOWN, 2);
        Position menu = board.entered;
        assertEquals(7, menu.getState());
        until("enter 7 1", Emulator.FIRE);
        // a cell with no group is disposed when left
        assertEquals(0, menu.getCount());
        // Back builds the return point 7 as a new Position, and its state is the same selection,
        // 7.
        until("enter 1 7", Emulator.SOFT_RIGHT);
        assertNotSame(menu, board.entered);
        assertEquals(7, board.entered.getState());
    }

    @Test
    public void backWithNoReturnPointStaysAndTheNextMovesGoOn() {
        board.menuReturns = false; // neither the sound question nor the main menu is a return point
        // The log is cleared and the level rebuilt, so the new isReturnPoint answers apply from
        // the start.
        board.log.setLength(0);
        menuLevel();
        // Two ups select the entry that leads to help, node 8.
        keys(Emulator.UP, 2);
        until("enter 7 8", Emulator.FIRE);
        // back: no return point is stored, so the help menu stays
        keys(Emulator.SOFT_RIGHT, 1);
        assertTrue(board.log.toString().endsWith("enter 7 8;"));
        // The level still takes keys afterwards: SOFT_LEFT on help goes on to node 20.
        until("enter 8 20", Emulator.SOFT_LEFT);
    }

    @Test
    public void helpMenuLeftSoftkeyPairLeadsToTheSmsFlow() {
        keys(Emulator.UP, 2);
        until("enter 7 8", Emulator.FIRE);
        until("enter 8 20", Emulator.SOFT_LEFT);
        // Each code is reported for the node being left: 3 from the main menu, then 4 from help.
        assertTrue(board.log.toString().endsWith("code 7 3;enter 7 8;code 8 4;enter 8 20;"));
    }
}
