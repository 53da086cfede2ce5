/*
 * Exercises Position directly: it sets up a menu of faces, activates it, and feeds keys. Each key
 * is a pointerMoved in phase 0 and then phase 1, followed by press(20). The result is null or a
 * pair whose second element is the code of a face or a softkey.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The menu widget's rules that Level and the boards rest on; no painting, so no emulator. */
public class PositionTest {
    private static final int DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Faces 0 "a" (code 5), 1 hidden (no text), 2 never added, 3 "d" (code 7), 4 "e" (no code). */
    private static Position menu() {
        Position p = new Position();
        p.setup(0, 5, 0);
        p.addImageItem(0, 0, "a", null, 5);
        p.addImageItem(1, 0, null, null, 6);
        p.addImageItem(3, 0, "d", null, 7);
        p.addImageItem(4, 0, "e", null, -1);
        p.activate();
        return p;
    }

    /**
     * Without a new key, press returns null; this is checked at the end of the fire test.
     */
    private static int[] key(Position p, int key) {
        p.pointerMoved(key, 0);
        p.pointerMoved(key, 1);
        return p.press(20);
    }

    @Test
    public void upAndDownSkipHiddenFacesAndWrap() {
        Position p = menu();
        // From face 0, DOWN skips hidden face 1 and absent face 2 to reach 3, and returns null.
        // Two more downs reach 4 and then wrap to 0.
        assertNull(key(p, DOWN));
        assertEquals(3, p.getState());
        key(p, DOWN);
        key(p, DOWN);
        assertEquals(0, p.getState());
        key(p, 50); // key 2 moves up too
        // UP from face 0 wraps to the last shown face, 4.
        assertEquals(4, p.getState());
    }

    @Test
    public void fireReturnsTheSelectedFacesCodeOnlyIfItHasOne() {
        Position p = menu();
        key(p, DOWN);
        // FIRE on face 3 gives its code 7.
        assertArrayEquals(new int[] { 1, 7 }, key(p, FIRE));
        key(p, DOWN);
        // Face 4 has code -1, so FIRE (keypad 53) gives null.
        assertNull(key(p, 53));
        assertNull(p.press(20));
    }

    @Test
    public void softkeysReturnTheirCodeAndSelectActsAsFire() {
        Device.registerSprite(1, 1, null, 0);
        Position p = menu();
        p.setSoftkey(1, 0);
        p.setSoftkey(3, 1);
        // Softkey slot 1 is the right key and returns its code 3. Slot 0 holds code 1, which acts
        // as FIRE and returns face 0's code 5.
        assertArrayEquals(new int[] { 0, 3 }, key(p, SOFT_RIGHT));
        assertArrayEquals(new int[] { 1, 5 }, key(p, SOFT_LEFT));
        // Code -1 clears slot 1, so SOFT_RIGHT then gives null.
        p.setSoftkey(-1, 1);
        assertNull(key(p, SOFT_RIGHT));
    }

    @Test
    public void listCyclesItsOptionsAsItsItemState() {
        Position p = new Position();
        p.setup(0, 2, 0);
        p.addImageList(0, "Sound", null, new String[] { "off", "on" }, null, 11);
        p.addImageGrid(1, "Level", null, 3, 3, 12);
        p.activate();
        // Starting on option 1 of 2, RIGHT cycles to 0 and reports the list's code 11; FIRE cycles
        // it back to 1.
        p.setItemState(0, 1);
        assertArrayEquals(new int[] { 1, 11 }, key(p, RIGHT));
        assertEquals(0, p.getItemState(0));
        key(p, FIRE);
        assertEquals(1, p.getItemState(0));
        key(p, DOWN);
        // The grid face starts at 3 and RIGHT cannot raise it, so it reports nothing.
        assertNull(key(p, RIGHT)); // a number stops at its max
        assertEquals(3, p.getItemState(1));
    }

    @Test
    public void savedStateSelectsTheSameFaceAndAHiddenOneFallsBackToTheInitialFace() {
        Position p = menu();
        // Face 3 becomes the initial face. One DOWN moves to 4, and that state is kept as a byte
        // and read back with & 0xFF.
        p.setSelected(3);
        key(p, DOWN);
        byte saved = (byte) p.getState();
        // State 1 is the hidden face, so activate falls back to the initial face, 3. Saved state 4
        // is visible and is kept.
        p.setState(1);
        p.activate();
        assertEquals(3, p.getState());
        p.setState(saved & 0xFF);
        p.activate();
        assertEquals(4, p.getState());
    }
}
