package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game: play, results, flags and progress. Smallest compiling form until the game issue lands.
 */
public class Settings {
    public static Animation leftIcon;
    public static Animation rightIcon;
    public static int playState;
    public static int inputState;
    public static int level;
    public static int score;
    public static boolean sessionActive;
    public static boolean milestoneShown;
    public int keyState;
    public SubMenu subMenu;

    public static void clearSession() {
    }

    public static int currentMusic() {
        return -1;
    }

    public static int getProgress(int level) {
        return 0;
    }

    public static boolean hasFlag(int flag) {
        return false;
    }

    public static void setFlag(int flag) {
    }

    public static void release() {
    }

    public static void resetGame() {
    }

    public static void resetProgress() {
    }

    public static void save() {
    }

    public static void setSelection(int mode) {
    }

    public void setListener(Drawable listener) {
    }

    public void refresh() {
    }

    public int getValue(int node) {
        return 0;
    }

    public void loadPlay(int step) {
    }

    public void enterPlay() {
    }

    public int updatePlay(int dt) {
        return 0;
    }

    public void paintPlay(Graphics g) {
    }

    public void pointerPlay(int key, int action) {
    }

    public void loadResults(int step) {
    }

    public void enterResults() {
    }

    public int updateResults(int dt) {
        return 0;
    }

    public void paintResults(Graphics g) {
    }

    public void pointerResults(int key, int action) {
    }

    public void resetBoard() {
    }

    public void resetTimers() {
    }

    public void resetLevel() {
    }
}
