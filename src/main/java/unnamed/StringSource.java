package unnamed;

/**
 * Text arguments of nodes 65540 and 65569, ids above what a level byte can hold.
 */
public class StringSource {
    public static String[] getStrings() {
        return null;
    }
}
