package app.videoplayer

import com.google.android.exoplayer2.Player

/** The listener ExoVideoPlayer attaches on the legacy player API; it reacts to nothing. */
class ExoPlayerEventListener : Player.Listener
