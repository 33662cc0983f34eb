/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.util;

/** Assertions. */
public final class Assertions {
    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
