package app.streams

import android.net.Uri
import video.checker.LiveChecker

/** Twitch streams live over HLS: a live stream URL is an HLS playlist. */
class TwitchChecker : LiveChecker {
    override fun isLive(streamUrl: String): Boolean =
        Uri.parse(streamUrl).path.orEmpty().endsWith(".m3u8")
}
