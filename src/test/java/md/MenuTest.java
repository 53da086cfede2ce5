/*
 * Drives the main menu and its sub-pages with key presses through the emulator. It checks the
 * screen text, the sound level and, for the hidden hint, the pixels of two frames. The @Before
 * hook starts each test on the main menu.
 */
package md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Device;

/**
 * The menu page (level 65551) driven by keys: splashes, sound question, main menu, options,
 * help and its pages, the hidden hint.
 */
public class MenuTest {
    @Before
    public void mainMenu() {
        Emulator.mainMenu();
    }

    @Test
    public void mainMenuShowsEveryEntryAndTheTrialMark() {
        String screen = Emulator.screenText();
        // Each label must appear somewhere in the screen text; the bracketed suffix on the first
        // entry is the trial mark.
        String[] entries = { "剧情模式（试玩）", "挑战模式", "优惠价购买", "游戏中心", "设置", "帮助", "退出" };
        for (int i = 0; i < entries.length; i++) {
            assertTrue(entries[i] + " in " + screen, screen.indexOf(entries[i]) != -1);
        }
    }

    @Test
    public void optionsToggleTheSoundAndBackReturns() {
        // The main menu reached by Emulator.mainMenu has the sound at level 0.
        assertEquals(0, Device.getSoundLevel());
        Emulator.choose("设置");
        Emulator.waitForText("声音");
        Emulator.toggleSoundOnAndOff();
        // SOFT_RIGHT is back; the story entry's text shows that the main menu is up again.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForText("剧情模式");
    }

    @Test
    public void helpOpensEachPageAndBackReturns() {
        Emulator.choose("帮助");
        Emulator.waitForText("计分方法");
        Emulator.choose("计分方法");
        Emulator.waitForText("n×(n-1)");
        // Back goes up one page at a time: the first press returns to the help list, the second to
        // the main menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForText("游戏简介");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForText("剧情模式");
    }

    @Test
    public void typing268623ShowsTheHintOverTheMenuUntilItsTimerEnds() {
        // The hint test needs sound support, so this is asserted first.
        assertTrue("sound supported", unnamed.GameScreen.hasSound);
        // These are the key codes of keypad digits 2, 6, 8, 6, 2, 3, in order.
        int[] keys = { 50, 54, 56, 54, 50, 51 };
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
        // Device.getText(3) is the hint text. The timer for the duration check starts once it is
        // seen.
        Emulator.waitForText(Device.getText(3));
        long shown = System.currentTimeMillis();
        // The selection moves on the menu below; the middle half of the screen, under the hint,
        // stays the same.
        final String menu = Emulator.screenText();
        // Frames are ARGB ints in row-major order, indexed y * w + x.
        int[] before = Emulator.frame(0);
        Emulator.press(Emulator.DOWN);
        Emulator.waitFor("the next entry", new Emulator.Condition() {
            public boolean holds() {
                return !Emulator.screenText().equals(menu);
            }
        });
        int[] after = Emulator.frame(0);
        int w = Device.getScreenWidth(), h = Device.getScreenHeight();
        // Somewhere the frames differ, from the moved selection. Yet every pixel from a quarter to
        // three quarters of the width and height is unchanged, which shows the hint stays on top.
        // On a 176 by 208 screen, that is x 44 to 131 and y 52 to 155.
        assertFalse(java.util.Arrays.equals(before, after));
        for (int y = h / 4; y < h * 3 / 4; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) {
                assertEquals("pixel at " + x + "," + y, before[y * w + x], after[y * w + x]);
            }
        }
        Emulator.waitFor("the hint to end", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.screenText().indexOf(Device.getText(3)) == -1;
            }
        });
        // The hint lasted more than 3000 ms after it was first seen.
        assertTrue(System.currentTimeMillis() - shown > 3000);
    }
}
