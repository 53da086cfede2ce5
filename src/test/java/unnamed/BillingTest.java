package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import md.Emulator;

import org.junit.Before;
import org.junit.Test;

/**
 * Billing: paid counts, purchase texts, the saved record, SMS sends (the emulator's billing host
 * answers unpaid), the purchase dialog and the menu's SMS screen.
 */
public class BillingTest {
    /** Collects the strings a paint draws. */
    static class Recorder extends Graphics {
        StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('|');
        }

        public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
            text.append(s.substring(offset, offset + len));
        }

        // the rest draws nothing (the base class would print an error for each)
        public void setFont(javax.microedition.lcdui.Font f) {
        }

        public void setColor(int c) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }
    }

    private static void waitForResult(final int slot, final int value) {
        Emulator.waitFor("results[" + slot + "] == " + value, new Emulator.Condition() {
            public boolean holds() {
                return SmsTask.results[slot] == value;
            }
        });
    }

    /** Boots the game and waits until it shows its pages: the start-up record load and reset are over. */
    @Before
    public void boot() {
        Emulator.boot();
        Emulator.waitFor("the pages", new Emulator.Condition() {
            public boolean holds() {
                return BubblePopperGame.menuOpen;
            }
        });
    }

    @Test
    public void paidCountCountsEachSentSlotOnce() {
        BubblePopperGame.setGameMode(1);
        BubblePopperGame.modeOnePaid = 0;
        BubblePopperGame.resetCredits();
        SmsTask.results[0] = 1;
        assertEquals(1, BubblePopperGame.getPaidCount());
        assertEquals(1, BubblePopperGame.getPaidCount());
        SmsTask.results[1] = 1;
        assertEquals(2, BubblePopperGame.getPaidCount());
        assertEquals(2, BubblePopperGame.getTotalPaid());
    }

    @Test
    public void purchaseTextsCountMessagesAlreadyPaid() {
        BubblePopperGame.modeOneBought = false;
        BubblePopperGame.setGameMode(1);
        BubblePopperGame.resetCredits();
        BubblePopperGame.modeOnePaid = 1;
        assertEquals("您已支付2元，还需支付2元。", BubblePopperGame.buildPaidText(4));

        assertTrue(BubblePopperGame.instance.onMenuSelection(1));
        Recorder g = new Recorder();
        BubblePopperGame.smsDialog.paint(g);
        String shown = g.text.toString().replace("|", ""); // joins the wrapped lines
        assertTrue(shown, shown.indexOf("需发送短信1条") >= 0);
        assertTrue(shown, shown.indexOf("您已支付2元，还需支付2元。") >= 0);

        BubblePopperGame.modeOneBought = true;
        assertFalse(BubblePopperGame.instance.onMenuSelection(1));
        BubblePopperGame.modeOneBought = false;
        BubblePopperGame.modeOnePaid = 0;
    }

    @Test
    public void recordRoundTrip() {
        BubblePopperGame.modeTwoBought = true;
        BubblePopperGame.savedScores[4] = 100;
        BubblePopperGame.modeThreePaid = 2;
        BubblePopperGame.saveRecord();
        BubblePopperGame.modeTwoBought = false;
        BubblePopperGame.savedScores[4] = 0;
        BubblePopperGame.modeThreePaid = 0;
        BubblePopperGame.loadRecord();
        assertTrue(BubblePopperGame.modeTwoBought);
        assertEquals(100, BubblePopperGame.savedScores[4]);
        assertEquals(2, BubblePopperGame.modeThreePaid);

        BubblePopperGame.modeTwoBought = false;
        BubblePopperGame.savedScores[4] = 0;
        BubblePopperGame.modeThreePaid = 0;
        BubblePopperGame.saveRecord();
    }

    @Test
    public void smsSendInTheEmulatorFails() {
        SmsTask.results[1] = 1;
        SmsTask.sendTo("10086", "hello", 1);
        waitForResult(1, -1);
    }

    @Test
    public void networkRequestReportsFailureThroughItsListener() {
        SmsTask.results[0] = SmsTask.results[1] = SmsTask.results[2] = 0;
        new Network().sendRequest(2, 103183, 1, 0, 0, 1, 0);
        waitForResult(0, -1);
        waitForResult(1, -1);
        waitForResult(2, -1);
    }

    /** tryPurchase opens the dialog; the MIDlet paints it and hands it the keys. */
    @Test
    public void purchaseDialogSendsAndAnswersUnpaid() {
        BubblePopperGame.modeTwoBought = false;
        BubblePopperGame.modeTwoPaid = 0;
        SmsTask.results[0] = SmsTask.results[1] = 0; // only the sends can fail them
        BubblePopperGame.instance.tryPurchase(2);
        assertTrue(BubblePopperGame.challengeOffer);

        Emulator.press(Emulator.SOFT_LEFT); // confirm: sends two messages
        waitForResult(0, -1);
        waitForResult(1, -1);
        Emulator.press(Emulator.SOFT_RIGHT); // back
        Emulator.waitFor("the offer to close", new Emulator.Condition() {
            public boolean holds() {
                return !BubblePopperGame.challengeOffer;
            }
        });
        assertFalse(BubblePopperGame.modeTwoBought);
        assertEquals(0, BubblePopperGame.modeTwoPaid);
    }

    @Test
    public void smsFlowSendsTheTypedNumberAndReportsFailure() {
        SmsFlow.setMessage("msg");
        int[] keys = { '1', '3', '8', '9', Emulator.LEFT, '0' };
        for (int i = 0; i < keys.length; i++) {
            SmsFlow.pointerPressed(keys[i], 0);
        }
        SmsTask.results[0] = 1;
        SmsFlow.pointerPressed(Emulator.FIRE, 0);
        waitForResult(0, -1);

        Recorder g = new Recorder();
        SmsFlow.paint(g);
        assertTrue(g.text.toString(), g.text.indexOf("|1380_|" + Device.getText(44) + "|") >= 0);

        assertEquals(0, SmsFlow.handleKey(40));
        SmsFlow.pointerPressed(Emulator.SOFT_RIGHT, 0);
        assertTrue(SmsFlow.handleKey(40) != 0);
        assertEquals(0, SmsFlow.handleKey(40));
    }
}
