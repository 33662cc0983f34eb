package app.videoplayer

import com.google.android.exoplayer2.x_2

/** The listener ExoVideoPlayer attaches on the legacy player API; it reacts to nothing. */
class ExoPlayerEventListener : x_2.b_2
