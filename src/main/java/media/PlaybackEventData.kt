package media

/** The video size that a playback event carries. */
typealias PlaybackEventData = c4.q_2
