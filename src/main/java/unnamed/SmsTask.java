package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import md.DChocMIDlet;

/**
 * Sends text messages through the phone's messaging API (WMA), each on its own thread, and
 * reports each send in a result slot.
 */
public class SmsTask {
    /** Application property holding the number the purchase messages go to. */
    private static final String NUMBER_PROPERTY = "SMS-Number";
    /** Application property holding the text of the purchase messages. */
    private static final String TEXT_PROPERTY = "SMS-Text";

    /** Per slot: -1 failed, 0 sending, 1 sent. */
    public static int[] results = new int[3];

    /**
     * Sends a text message on a new thread. The slot reads 0 at once, then 1 when the message has
     * gone out or -1 when it could not be sent (no number, no connection, a refused send: in the
     * emulator every send fails).
     */
    public static void sendTo(final String number, final String text, final int slot) {
        results[slot] = 0;
        new Thread() {
            public void run() {
                MessageConnection conn = null;
                try {
                    if (number == null) {
                        throw new IllegalArgumentException("no number");
                    }
                    conn = (MessageConnection) Connector.open("sms://" + number);
                    TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    conn.send(message);
                    results[slot] = 1;
                } catch (Exception e) {
                    results[slot] = -1;
                } finally {
                    try {
                        if (conn != null) {
                            conn.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }.start();
    }

    /**
     * Sends the message given by the MIDlet's application properties SMS-Number and SMS-Text.
     */
    public static void sendWithAppProperties(int slot) {
        DChocMIDlet midlet = DChocMIDlet.getInstance();
        sendTo(midlet.getAppProperty(NUMBER_PROPERTY), midlet.getAppProperty(TEXT_PROPERTY), slot);
    }

    /**
     * Leaves no message pending: every slot reads as not sent.
     */
    public static void reset() {
        for (int i = 0; i < results.length; i++) {
            results[i] = -1;
        }
    }
}
