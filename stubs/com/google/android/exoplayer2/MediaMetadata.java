/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2;

/** MediaMetadata. */
public class MediaMetadata {
}
