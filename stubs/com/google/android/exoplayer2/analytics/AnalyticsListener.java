/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.analytics;

/** AnalyticsListener: the two events the app hands on; the stand-in player sends neither. */
public interface AnalyticsListener {

    /** When and where in the playback an event happened. */
    final class EventTime {
    }

    default void onPlayerReleased(EventTime eventTime) {}

    default void onDrmKeysRemoved(EventTime eventTime) {}
}
