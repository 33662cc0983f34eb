/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2;

/** PlaybackException: why playback failed. */
public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
