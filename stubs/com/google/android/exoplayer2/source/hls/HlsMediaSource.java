/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.source.hls;

/** The HLS extension's media source: only the constant that the video test probes for. */
public final class HlsMediaSource {
    public static final int METADATA_TYPE_ID3 = 1;

    private HlsMediaSource() {
    }
}
