/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

/** Holder of the player-internal callback type e_2, which the app's shared callbacks implement. */
public final class m_2 {
    private m_2() {}

    /** A player-internal callback; the stand-in player calls none of it. */
    public interface e_2 {
    }
}
