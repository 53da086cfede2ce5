/*
 * Checks Device's key mapping and text table without the emulator. It then boots the game to check
 * the softkey code types and ImageLoader's step-by-step frame loading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import md.Emulator;

public class DeviceTest {
    @Test
    public void keysMapFireAndArrowsToTheKeypad() {
        // Fire (-5) maps to keypad 5 (53), and up, down, left, right (-1 to -4) map to 2, 8, 4, 6.
        // Keypad codes map to themselves, and -6 passes through as it is.
        assertEquals(53, Device.getKeyCode(-5));
        assertEquals(53, Device.getKeyCode(53));
        assertEquals(50, Device.getKeyCode(-1));
        assertEquals(56, Device.getKeyCode(-2));
        assertEquals(52, Device.getKeyCode(-3));
        assertEquals(54, Device.getKeyCode(-4));
        assertEquals(-6, Device.getKeyCode(-6));
    }

    @Test
    public void textTableLookupAndFormatting() {
        assertEquals("是", Device.getText(1));
        // Ids out of range, whether negative or too large, give null.
        assertNull(Device.getText(-2));
        assertNull(Device.getText(100000));
        // {0} is replaced. {1} has no argument and the unclosed {c is not a placeholder, so both
        // stay as written.
        assertEquals("a 7 b {1} {c", Device.formatString("a {0} b {1} {c", new String[] { "7" }));
    }

    @Test
    public void loadingRegistersTheSoftkeyTableAndLoadsFramesStepByStep() {
        Emulator.boot();
        // Loading is over once code type 2 is registered and no load step is pending.
        Emulator.waitFor("the loading to end", new Emulator.Condition() {
            public boolean holds() {
                return Device.getCodeType(2) != -1 && ImageLoader.pendingSteps() == 0;
            }
        });
        assertEquals(1, Device.getCodeType(1));
        assertEquals(2, Device.getCodeType(2));
        assertEquals(-1, Device.getCodeType(99));

        // The -1 id gives a row starting with -1 and adds no step; the two other ids add one step
        // each.
        short[][] frames = ImageLoader.loadFrames(new int[] { 65536, -1, 393422 }, false);
        assertEquals(-1, frames[1][0]);
        assertEquals(2, ImageLoader.pendingSteps());
        // A frame stays null until its step runs. The first step loads frames[0], and the second
        // empties the queue.
        assertNull(ImageLoader.getFrame(frames[0][0]));
        ImageLoader.loadStep();
        assertNotNull(ImageLoader.getFrame(frames[0][0]));
        assertEquals(1, ImageLoader.pendingSteps());
        ImageLoader.loadStep();
        assertEquals(0, ImageLoader.pendingSteps());
        assertEquals(96, new Animation(frames, true).getWidth());
    }
}
