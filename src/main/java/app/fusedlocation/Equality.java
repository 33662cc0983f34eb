package app.fusedlocation;

/**
 * Null-safe equality for list elements.
 */
public final class Equality {
    private Equality() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
