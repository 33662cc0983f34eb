/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package b4;

/** Assertions. */
public final class a_2 {
    private a_2() {
    }

    /** checkState. */
    public static void d(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
