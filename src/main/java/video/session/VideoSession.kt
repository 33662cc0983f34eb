package video.session

import video.measurement.UrlResolver
import video.measurement.VideoPlayer

/** One video test: its player, the video and how its URL is resolved. */
class VideoSession(
    val player: VideoPlayer,
    val platform: String,
    val resource: String,
    val urlFormat: String?,
    val urlResolver: UrlResolver?,
    val testLength: Long,
    val liveUrlResolver: UrlResolver?
)
