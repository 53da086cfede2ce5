package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu's SMS screen (node 20): shows a message, takes a phone number from the digit keys and
 * sends the message to it by <tt>SmsTask</tt> (slot 0).
 */
public class SmsFlow {
    /** Text ids: title, number prompt, sending, sent, failed, send label, back label. */
    private static final int TITLE = 40, PROMPT = 41, SENDING = 42, SENT = 43, FAILED = 44, SEND = 45, BACK = 46;
    private static final int MAX_DIGITS = 20;

    private static String message = "";
    private static StringBuffer number = new StringBuffer();
    /** Whether a send was started since the screen was entered; results[0] is shown only then. */
    private static boolean sent;
    /** Set by the right softkey; handleKey reports it once. */
    private static boolean leaving;

    /**
     * Enters the screen with a message: no number typed, nothing sent.
     */
    public static void setMessage(String text) {
        message = text == null ? "" : text;
        number.setLength(0);
        sent = false;
        leaving = false;
    }

    /**
     * @return non-zero once the player leaves the screen
     */
    public static int handleKey(int dt) {
        if (leaving) {
            leaving = false;
            return 1;
        }
        return 0;
    }

    /**
     * Digits type the number, Left or * deletes the last digit, Fire or the left softkey sends,
     * the right softkey leaves. Only presses count.
     */
    public static void pointerPressed(int key, int action) {
        if (action != 0) {
            return;
        }
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            if (number.length() < MAX_DIGITS) {
                number.append((char) key);
            }
        } else if (key == -3 || key == Canvas.KEY_STAR) {
            if (number.length() > 0) {
                number.setLength(number.length() - 1);
            }
        } else if (key == -5 || key == -6) {
            // no second send while one is under way, none without a number
            if (number.length() > 0 && !(sent && SmsTask.results[0] == 0)) {
                SmsTask.sendTo(number.toString(), message, 0);
                sent = true;
            }
        } else if (key == -7) {
            leaving = true;
        }
    }

    public static void paint(Graphics g) {
        int w = BubblePopperGame.screenWidth;
        int line = BubblePopperGame.fontHeight + 2;
        g.setFont(BubblePopperGame.font);
        BubblePopperGame.drawOutlinedString(g, Device.getText(TITLE), w >> 1, 5, 17, 0xffffff, 0x024165);

        // the message, wrapped to the screen width minus 10 px on each side
        g.setColor(0x024165);
        int y = 5 + line + 4;
        byte[] lines = BubblePopperGame.splitLines(message, w - 20, (w - 20) / BubblePopperGame.fontHeight);
        int start = 0;
        for (int i = 1; i <= lines[0]; i++) {
            g.drawSubstring(message, start, lines[i], 10, y, 20);
            start += lines[i];
            y += line;
        }

        y += 4;
        g.drawString(Device.getText(PROMPT), 10, y, 20);
        y += line;
        g.drawString(number.toString() + "_", 10, y, 20);
        y += line;
        if (sent) {
            int result = SmsTask.results[0];
            g.drawString(Device.getText(result == 0 ? SENDING : result == 1 ? SENT : FAILED), w >> 1, y, 17);
        }

        BubblePopperGame.drawLeftLabel(Device.getText(SEND), 0xffffff, 0, g);
        BubblePopperGame.drawRightLabel(Device.getText(BACK), 0xffffff, 0, g);
    }
}
