package listeners

import app.videoplayer.FirstFrameCallback
import config.DataUsageLimitsMapper
import media.player.CallbackPlaybackListener
import media.player.VideoFrameListener

/**
 * Wraps the first-frame callback in the listener the player's API takes: a VideoListener where the
 * player has one, else a player listener.
 */
class PlayerVideoEventListenerFactory(private val versionChecker: DataUsageLimitsMapper) {
    /** The core job's LTE reflection collector factory; it asks the player on the class path. */
    constructor(reflector: core.ResultConverter) : this(DataUsageLimitsMapper())

    fun create(callback: FirstFrameCallback): Any =
        if (versionChecker.supportsVideoListener()) VideoFrameListener(callback) else CallbackPlaybackListener(callback)
}
