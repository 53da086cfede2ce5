package unnamed;

/**
 * Shared random numbers.
 */
public class Random {
    private static final java.util.Random random = new java.util.Random();

    /** A random number in 0..n-1. */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
