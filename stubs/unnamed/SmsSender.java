package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK's sender (billing is not rebuilt here). Smallest compiling
 * form until the billing issue lands.
 */
public class SmsSender extends Thread {
    public SmsSender(MIDlet midlet, EventListener listener, int mobile, int type, int code, int model, int id,
            int channel, int extend1, int extend2, int extend3) {
    }
}
