package unnamed;

/**
 * Flags of branch 65611, an id above what a level byte can hold.
 */
public class Flags {
    public static boolean enabled;
}
