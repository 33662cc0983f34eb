package app.listeners

import com.google.android.exoplayer2.j_2
import com.google.android.exoplayer2.w

/** The player's state that listener events carry: its playback parameters and its last error. */
class PlaybackStatus(@JvmField val playbackParameters: w, @JvmField val playbackError: j_2?)
