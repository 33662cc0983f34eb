package app.consent

import app.video.VideoTestData
import media.VideoPlayer

/** Reads the video test data that reaches the video test service as the player's playback info. */
object PlaybackInfoMapper {
    @JvmStatic
    fun toPlaybackInfo(data: VideoTestData) =
        VideoPlayer.PlaybackInfo(data.sourceId, data.startupDelayMs, data.elapsedMs, data.events)
}
