package app.listeners

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters

/** The player's state that listener events carry: its playback parameters and its last error. */
class PlaybackStatus(@JvmField val playbackParameters: PlaybackParameters, @JvmField val playbackError: PlaybackException?)
