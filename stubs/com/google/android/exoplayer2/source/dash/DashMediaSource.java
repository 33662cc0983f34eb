/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2.source.dash;

/** The DASH extension's media source: only the constant that the video test probes for. */
public final class DashMediaSource {
    public static final String DEFAULT_MEDIA_ID = "DashMediaSource";

    private DashMediaSource() {
    }
}
