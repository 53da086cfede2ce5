/*
 * Calls BubblePopperGame, SmsTask and Network directly on a booted game to check paid counts,
 * purchase texts and the failure path of a network request. SmsTask.results holds one value per
 * message slot. A 1 counts as paid, and the request's failure writes -1. The tests change static
 * state and put back what they need themselves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import md.Emulator;

import org.junit.Before;
import org.junit.Test;

/**
 * Billing rules below the screens: paid counts, the offer texts for messages already paid, and
 * the billing SDK stand-in (the keyed flows are in md.BillingFlowTest).
 */
public class BillingTest {
    /**
     * Polls rather than asserting once, because a slot's value is written by the request's
     * listener some time later.
     */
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
        // Mode 1 with nothing paid and the credits reset, so only the slots set below count.
        BubblePopperGame.setGameMode(1);
        BubblePopperGame.modeOnePaid = 0;
        BubblePopperGame.resetCredits();
        SmsTask.results[0] = 1;
        assertEquals(1, BubblePopperGame.getPaidCount());
        // A second call still gives 1, so a slot counts once however often it is read.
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
        // One message already paid reads as 2 yuan paid. At a price of 4, that leaves 2 to pay.
        assertEquals("您已支付2元，还需支付2元。", BubblePopperGame.buildPaidText(4));

        // With mode one not bought, entry 1 opens the SMS dialog and returns true. The dialog text
        // is then captured by painting into a Recorder.
        assertTrue(BubblePopperGame.instance.onMenuSelection(1));
        Emulator.Recorder g = new Emulator.Recorder();
        BubblePopperGame.smsDialog.paint(g);
        String shown = g.text.toString();
        assertTrue(shown, shown.indexOf("需发送短信1条") >= 0);
        assertTrue(shown, shown.indexOf("您已支付2元，还需支付2元。") >= 0);

        BubblePopperGame.modeOneBought = true;
        // Once mode one is bought, the same entry returns false.
        assertFalse(BubblePopperGame.instance.onMenuSelection(1));
        // Static state is restored for the tests after this one.
        BubblePopperGame.modeOneBought = false;
        BubblePopperGame.modeOnePaid = 0;
    }

    @Test
    public void networkRequestReportsFailureThroughItsListener() {
        // The three slots are cleared first, so each wait sees the -1 written by this request.
        SmsTask.results[0] = SmsTask.results[1] = SmsTask.results[2] = 0;
        new Network().sendRequest(2, 103183, 1, 0, 0, 1, 0);
        waitForResult(0, -1);
        waitForResult(1, -1);
        waitForResult(2, -1);
    }
}
