package app.support

import android.net.Uri
import video.checker.LiveChecker

/** YouTube streams live over HLS: a live stream URL is an HLS playlist or manifest. */
class YoutubeChecker : LiveChecker {
    override fun isLive(streamUrl: String): Boolean {
        val path = Uri.parse(streamUrl).path.orEmpty()
        return path.endsWith(".m3u8") || path.contains("/manifest/hls")
    }
}
