package k4;

/**
 * Stand-in for the minified argument check.
 */
public final class n {
    private n() {
    }

    public static void a(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
