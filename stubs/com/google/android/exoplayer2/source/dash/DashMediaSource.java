/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.source.dash;

/** The DASH extension's media source: only the constant that the video test probes for. */
public final class DashMediaSource {
    public static final String DEFAULT_MEDIA_ID = "DashMediaSource";

    private DashMediaSource() {
    }
}
