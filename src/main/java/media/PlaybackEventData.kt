package media

import com.google.android.exoplayer2.video.VideoSize

/** The video size that a playback event carries. */
typealias PlaybackEventData = VideoSize
