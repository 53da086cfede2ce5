package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A minigame screen. Only reached behind GameScreen.FEATURE_FLAG, which is false.
 */
public class Minigame {
    public void setState(int state) {
    }

    public int handleKey(int dt) {
        return 0;
    }

    public void paint(Graphics g) {
    }

    public void pointerEvent(int key, int action) {
    }

    public int getProgress() {
        return 0;
    }

    public void setProgress(int steps) {
    }
}
