package video.checker

import networking.NetworkManager
import video.measurement.UrlResolver

/**
 * Facebook streams live over DASH or HLS: fetches the manifest, live when a DASH manifest is
 * dynamic or an HLS playlist has no end.
 */
class FacebookChecker(private val networkClient: NetworkManager, private val connectionDetailsFetcher: Any?) : LiveChecker {
    override fun isLive(streamUrl: String): Boolean {
        val manifest = UrlResolver.fetch(networkClient, streamUrl) ?: return false
        return manifest.contains("type=\"dynamic\"") ||
            (manifest.startsWith("#EXTM3U") && !manifest.contains("#EXT-X-ENDLIST"))
    }
}
