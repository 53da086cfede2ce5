package unnamed;

/**
 * Stand-in for the SMS billing SDK's listener interface (billing is not rebuilt here).
 */
public interface EventListener {
    void onEvent(int eventId);
}
