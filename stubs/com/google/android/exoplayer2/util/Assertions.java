/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2.util;

/** Assertions. */
public final class Assertions {
    private Assertions() {
    }

    /** checkState. */
    public static void d(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
