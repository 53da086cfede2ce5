/*
 * Walks the quit question from the main menu. "No" goes back with the quit entry still selected
 * and the MIDlet alive; "yes" destroys it.
 */
package md;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** The main menu's quit entry: the quit question, its no and its yes. */
public class QuitTest {
    @Test
    public void quitAsksFirstNoReturnsYesEndsTheMidlet() {
        Emulator.toMainMenu(false);
        Emulator.choose("退出");
        Emulator.waitForText("退出游戏？");
        // The question is drawn over the whole screen before it.
        assertTrue("the quit question hides the screen before it", Emulator.coversScreen());
        Emulator.choose("否");
        Emulator.waitForText("剧情模式");
        assertFalse(DChocMIDlet.instance.quitting);
        assertSame(DChocMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // back on the main menu with its selection kept
        assertTrue(Emulator.screenText(), Emulator.selected("退出"));

        // The quit entry is still selected, so FIRE alone asks the question again.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText("退出游戏？");
        Emulator.choose("是");
        Emulator.waitFor("the MIDlet to be destroyed", new Emulator.Condition() {
            public boolean holds() {
                return DChocMIDlet.instance.quitting && MIDletBridge.getCurrentMIDlet() != DChocMIDlet.instance;
            }
        });
    }
}
