package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK's sender (billing is not rebuilt here): its thread reports
 * failure (event 10) to its listener, as the billing host answers unpaid.
 */
public class SmsSender extends Thread {
    private EventListener listener;

    public SmsSender(MIDlet midlet, EventListener listener, int mobile, int type, int code, int model, int id,
            int channel, int extend1, int extend2, int extend3) {
        this.listener = listener;
    }

    public void run() {
        listener.onEvent(10);
    }
}
