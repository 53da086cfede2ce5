package md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BubblePopperGame;
import unnamed.Device;

public class StartTest {
    /** The phases seen, in order: I intro, O outro, L loading bar, P the page (the white
     * splash of the menu's first node), - nothing new. */
    private final StringBuffer phases = new StringBuffer();

    @Test
    public void startsThroughIntroAndOutroToTheMenuPageAndTheSoundQuestion() {
        Emulator.listen(new Emulator.Frames() {
            public void frame(int[] argb) {
                int w = Device.getScreenWidth(), h = Device.getScreenHeight();
                // the loading bar's frame colour at its left edge, on the screen's middle row
                boolean bar = (argb[(h / 2) * w + (w - (w - w / 8)) / 2 + 1] & 0xFFFFFF) == 0x730F22;
                char phase = BubblePopperGame.introShowing ? 'I' : BubblePopperGame.outroShowing ? 'O' : bar ? 'L'
                    : (argb[0] & 0xFFFFFF) == 0xFFFFFF ? 'P' : '-';
                if (phases.length() == 0 || phases.charAt(phases.length() - 1) != phase) {
                    phases.append(phase);
                }
            }
        });
        Emulator.boot();
        assertTrue(DChocMIDlet.instance instanceof DCSoapFiesta);
        assertSame(Device.getScreen(), Emulator.current());
        Emulator.waitFor("the menu page", new Emulator.Condition() {
            public boolean holds() {
                return phases.toString().endsWith("P");
            }
        });
        // Loading runs on the loop's ticks while the intro and outro are painted, so it is done
        // before the pages are painted and the page is shown at once.
        assertEquals("IOP", phases.toString());
        Emulator.toSoundQuestion();
        assertTrue("the sound question hides the loading screen", Emulator.coversScreen());
    }
}
