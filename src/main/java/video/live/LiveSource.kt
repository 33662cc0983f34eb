package video.live

import android.net.Uri
import app.speedtest.throughput.ConnectionRepository
import app.streams.StreamUtils
import model.ApiSecret
import networking.NetworkManager
import video.checker.LiveChecker
import video.measurement.UrlResolver
import video.measurement.UrlSource

/**
 * Asks the live video service (liveVideoUrl) for the stream of the video, with the client's API
 * key; the stream counts only when the platform's checker finds it live.
 */
class LiveSource(
    connectionChecker: ConnectionRepository,
    httpClient: NetworkManager,
    private val responseMapper: StreamUtils,
    private val info: VideoTestInfo,
    private val liveVideoUrl: String,
    private val checker: LiveChecker?,
    private val apiSecret: ApiSecret?
) : UrlResolver(connectionChecker, httpClient) {

    override fun resolve(resource: String, urlFormat: String): UrlSource? {
        if (liveVideoUrl.isBlank()) return null
        val request = Uri.parse(liveVideoUrl).buildUpon()
            .appendQueryParameter("platform", info.platform)
            .appendQueryParameter("quality", info.quality)
            .appendQueryParameter("resource", resource)
        apiSecret?.let { request.appendQueryParameter("key", it.apiKey) }
        val response = fetch(httpClient, request.build().toString()) ?: return null
        val streamUrl = responseMapper.streamUrl(response) ?: return null
        if (checker != null && !checker.isLive(streamUrl)) return null
        return UrlSource(streamUrl)
    }
}
