package video.youtube

import app.speedtest.throughput.ConnectionRepository
import networking.NetworkManager

/** Reads the player response from the info endpoint that resolverConfig formats ("%s" for the id), else the watch page. */
class YoutubeSourceAlt(
    connectionChecker: ConnectionRepository,
    httpClient: NetworkManager,
    quality: String,
    formatter: StreamUrlFormatter,
    private val resolverConfig: String
) : YoutubeSource(connectionChecker, httpClient, quality, formatter) {

    override fun pageUrl(resource: String, urlFormat: String): String =
        String.format(resolverConfig.ifBlank { urlFormat }, resource)
}
