/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.video;

/** Hears video output events; the stand-in reports the first rendered frame. */
public interface VideoListener {
    default void onRenderedFirstFrame() {
    }
}
