package md;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Device;

public class StartTest {
    @Test
    public void midletStartsAndShowsItsCanvas() {
        Emulator.boot();
        assertTrue(DChocMIDlet.instance instanceof DCSoapFiesta);
        assertSame(Device.getScreen(), Emulator.current());
    }
}
