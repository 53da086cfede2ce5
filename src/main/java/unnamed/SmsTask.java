package unnamed;

/**
 * Sends the purchase messages. Smallest compiling form until the billing issue lands.
 */
public class SmsTask {
    /** Per slot: -1 failed, 0 sending, 1 sent. */
    public static int[] results = new int[3];

    public static void sendTo(String number, String text, int slot) {
    }

    public static void sendWithAppProperties(int slot) {
    }

    public static void reset() {
    }
}
