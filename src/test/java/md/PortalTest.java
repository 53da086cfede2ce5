/*
 * Chooses the game centre entry, then checks two things: a platform request shows up as an
 * emulator message, and the MIDlet is then destroyed.
 */
package md;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu's game centre entry: the portal goes to the phone's browser and the game ends. */
public class PortalTest {
    /**
     * Appended on the emulator's listener thread and read on the test thread, always under its own
     * lock.
     */
    private final StringBuffer messages = new StringBuffer();

    @Test
    public void gameCentreOpensThePortalAndEndsTheMidlet() {
        Emulator.toMainMenu(false);
        // The game's MIDlet is current before the choice, so a later change shows that it was
        // ended.
        assertSame(DChocMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // the headless emulator shows a platform request as a message
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                synchronized (messages) {
                    messages.append(text).append('\n');
                }
            }
        });
        // The listener is already registered here, so the message from this choice is caught.
        Emulator.choose("游戏中心");
        Emulator.waitFor("the portal address", new Emulator.Condition() {
            public boolean holds() {
                synchronized (messages) {
                    return messages.toString().indexOf("http://wap.gameportal.example") != -1;
                }
            }
        });
        // The test needs both the quitting flag and a different current MIDlet before it counts
        // the game as destroyed.
        Emulator.waitFor("the MIDlet to be destroyed", new Emulator.Condition() {
            public boolean holds() {
                return DChocMIDlet.instance.quitting && MIDletBridge.getCurrentMIDlet() != DChocMIDlet.instance;
            }
        });
    }
}
