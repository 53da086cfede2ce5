/*
 * Drives the billing screens through the emulator with key presses and checks what they show and
 * what the game records. The emulator's sms connector is wrapped once per JVM by one that logs
 * each address opened and, while held is set, blocks before passing the open on to the emulator,
 * whose send then fails. Each test starts on the main menu with the log empty and sends held. A
 * test calls release to let the sends through and sets held again for later rounds, and the @After
 * release frees any send still waiting.
 */
package md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

import unnamed.BubblePopperGame;
import unnamed.Device;
import unnamed.SmsTask;

/**
 * Billing driven by keys from the main menu: the purchase offers and their dialog, a purchase the
 * test marks paid and its record, and the help menu's SMS screen. The emulator has no SMS
 * network, so every send fails; the test holds the sends for a while to see them under way.
 */
public class BillingFlowTest {
    /**
     * The fields are static because JUnit makes a new instance per test, and the wrapper must be
     * registered only on the first run.
     */
    private static boolean started;
    /** The addresses of the SMS connections the game opened. */
    private static final Vector sent = new Vector();
    /** While set, each SMS connection waits before the emulator opens it (and fails). */
    private static boolean held;
    /**
     * The monitor guarding held: a blocked open waits on it and release notifies it.
     */
    private static final Object gate = new Object();

    @Before
    public void mainMenu() throws IOException {
        if (!started) {
            Emulator.mainMenu();
            // The emulator's own sms delegate is fetched before the wrapper replaces it, so the
            // wrapper forwards to that handler and not to itself.
            final ConnectorDelegate emulator = ImplFactory.getCGFImplementation("sms://0");
            ImplFactory.registerGCF("sms", new ConnectorAdapter() {
                public Connection open(String name, int mode, boolean timeouts) throws IOException {
                    // The address is logged before the wait, so waitForSends can count a send that
                    // is still held.
                    sent.addElement(name);
                    synchronized (gate) {
                        try {
                            // The loop checks held again after each wake-up, so a wake-up while
                            // held is still set goes back to waiting.
                            while (held) {
                                gate.wait();
                            }
                        } catch (InterruptedException e) {
                            // open may throw only IOException, so an interrupt becomes an
                            // InterruptedIOException, which SmsTask catches and records as a
                            // failure (-1).
                            throw new InterruptedIOException();
                        }
                    }
                    return emulator.open(name, mode, timeouts);
                }
            });
            started = true;
        }
        // Runs before every test; only the first call boots the game, and later calls just wait
        // for the menu.
        Emulator.mainMenu();
        sent.removeAllElements();
        // held is set after the log is cleared, so each test's sends block until it releases them.
        held = true;
    }

    @After
    public void release() {
        // held is cleared under the monitor and every waiting open is woken; calling this when
        // nothing waits does no harm.
        synchronized (gate) {
            held = false;
            gate.notifyAll();
        }
    }

    private static void waitForSends(final int n) {
        Emulator.waitFor(n + " sends", new Emulator.Condition() {
            public boolean holds() {
                // The count must match exactly, so a stray extra send makes the wait time out.
                return sent.size() == n;
            }
        });
    }

    private static int scrollOffset() throws Exception {
        // scrollOffset is private, so it is read by reflection from the dialog's runtime class.
        Field f = BubblePopperGame.smsDialog.getClass().getDeclaredField("scrollOffset");
        f.setAccessible(true);
        return f.getInt(BubblePopperGame.smsDialog);
    }

    private static void pressUntilScrolled(int key, final int offset) throws Exception {
        Emulator.press(key);
        // The scroll happens on the game's loop, so this polls for up to 100 × 10 ms before
        // asserting.
        for (int i = 0; i < 100 && scrollOffset() != offset; i++) {
            Emulator.sleep(10);
        }
        assertEquals(offset, scrollOffset());
    }

    @Test
    public void fullVersionOfferSendsFailsRetriesAndGoesBack() throws Exception {
        Emulator.choose("优惠价购买");
        Emulator.waitForText("本游戏原价信息费8元，现仅需支付信息费6元，您已支付0元，还需支付6元。");
        assertTrue(Emulator.screenText().indexOf("需发送短信3条") != -1);
        // the body scrolls (at 176x208 with this font the 8-line title leaves its clip empty)
        pressUntilScrolled(Emulator.DOWN, 1);
        // 56 is the character '8', a second down key, which takes the offset from 1 to 2.
        pressUntilScrolled(56, 2);
        pressUntilScrolled(Emulator.UP, 1);

        // The log is not cleared between rounds, so round 2 expects 3 × 2 = 6 sends in total.
        for (int round = 1; round <= 2; round++) {
            Emulator.press(Emulator.SOFT_LEFT); // 确定
            Emulator.waitForText("发送中");
            waitForSends(3 * round);
            assertEquals("sms://1060000000", sent.lastElement());
            // The held sends go on and fail; held is set again so the retry's sends block as well.
            release();
            Emulator.waitForText("发送失败！");
            held = true;
            if (round == 1) {
                Emulator.press(Emulator.SOFT_LEFT); // 重试: the offer again
                Emulator.waitForText("确定");
            }
        }
        Emulator.press(Emulator.SOFT_RIGHT); // 返回
        Emulator.waitForText("剧情模式（试玩）");
        // Failed sends must leave nothing bought and nothing paid.
        assertFalse(BubblePopperGame.fullVersionOffer);
        assertFalse(BubblePopperGame.modeThreeBought);
        assertEquals(0, BubblePopperGame.getTotalPaid());
    }

    @Test
    public void challengeModeAsksToBuyWhileNotBought() {
        Emulator.choose("挑战模式");
        Emulator.waitForText("开启挑战模式");
        assertTrue(BubblePopperGame.challengeOffer);
        assertTrue(Emulator.screenText().indexOf("需发送短信2条") != -1);
        Emulator.press(Emulator.SOFT_RIGHT); // 取消
        Emulator.waitForText("剧情模式");
        assertFalse(BubblePopperGame.challengeOffer);
        assertEquals(0, sent.size());
    }

    @Test
    public void paidMessagesBuyTheFullVersionAndTheRecordKeepsIt() {
        try {
            Emulator.choose("优惠价购买");
            Emulator.waitForText("确定");
            Emulator.press(Emulator.SOFT_LEFT);
            Emulator.waitForText("发送中");
            for (int i = 0; i < 3; i++) {
                // The sends are still held, so the game reads these 1s as the network's answer.
                SmsTask.results[i] = 1; // the network answers: sent
            }
            Emulator.waitForText("本游戏已转为完整版游戏");
            assertEquals(3, BubblePopperGame.modeThreePaid);
            Emulator.waitForText("继续游戏");
            Emulator.press(Emulator.FIRE);
            Emulator.waitFor("the main menu without the trial mark", new Emulator.Condition() {
                public boolean holds() {
                    String menu = Emulator.screenText();
                    return menu.indexOf("剧情模式") != -1 && menu.indexOf("（试玩）") == -1;
                }
            });
            // with 3 messages paid, no offer either
            assertTrue(Emulator.screenText().indexOf("优惠价购买") == -1);
            assertTrue(BubblePopperGame.modeOneBought && BubblePopperGame.modeTwoBought
                && BubblePopperGame.modeThreeBought);

            // a restart reads the record back
            BubblePopperGame.modeOneBought = BubblePopperGame.modeTwoBought = BubblePopperGame.modeThreeBought = false;
            BubblePopperGame.modeThreePaid = 0;
            // With memory cleared, only the saved record can restore the purchase and the 3 paid
            // messages.
            BubblePopperGame.loadRecord();
            assertTrue(BubblePopperGame.modeOneBought && BubblePopperGame.modeTwoBought
                && BubblePopperGame.modeThreeBought);
            assertEquals(3, BubblePopperGame.modeThreePaid);
        } finally {
            // not bought again, for the other tests
            BubblePopperGame.modeOneBought = BubblePopperGame.modeTwoBought = BubblePopperGame.modeThreeBought = false;
            BubblePopperGame.modeThreePaid = 0;
            // The unbought state is saved so that a later loadRecord does not bring the purchase
            // back.
            BubblePopperGame.saveRecord();
            BubblePopperGame.fullVersionOffer = false;
            BubblePopperGame.purchaseSaved = true; // rebuilds the main menu
            Emulator.waitForText("剧情模式（试玩）");
        }
    }

    @Test
    public void smsScreenSendsToTheTypedNumberAndReportsFailure() {
        Emulator.choose("帮助");
        Emulator.waitForText("游戏简介");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForText(Device.getText(40));
        assertTrue(Emulator.screenText().indexOf("我正在玩泡泡大作战，已得0分，快来挑战我吧！") != -1);
        Emulator.press(Emulator.FIRE); // no number: nothing is sent
        // LEFT deletes the 9, so 1, 3, 8, 9, LEFT, 0 leaves 1380.
        int[] keys = { '1', '3', '8', '9', Emulator.LEFT, '0' };
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
        Emulator.waitForText("1380_");
        Emulator.press(Emulator.FIRE);
        Emulator.waitForText(Device.getText(42));
        waitForSends(1);
        assertEquals("sms://1380", sent.firstElement());
        release();
        // Once released, the send fails, and text 44 is the failure report.
        Emulator.waitForText(Device.getText(44));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForText("游戏简介");
        Emulator.press(Emulator.SOFT_RIGHT);
    }
}
