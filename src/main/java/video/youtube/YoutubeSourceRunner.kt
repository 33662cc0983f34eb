package video.youtube

import app.speedtest.SpeedTestRunner
import app.speedtest.throughput.ConnectionRepository
import networking.NetworkManager
import video.measurement.UrlResolver
import video.measurement.UrlSource
import java.util.IllegalFormatException
import java.util.regex.Pattern

/**
 * Runs the configured script, a pattern, over the page that urlFormat names with the video id and
 * the resolver parameter: the first match (its first group, if it has one) is the stream.
 */
class YoutubeSourceRunner(
    connectionChecker: ConnectionRepository,
    httpClient: NetworkManager,
    val quality: String,
    val formatter: StreamUrlFormatter,
    private val runner: SpeedTestRunner,
    private val resolverParameter: String
) : UrlResolver(connectionChecker, httpClient) {

    override fun resolve(resource: String, urlFormat: String): UrlSource? = try {
        val page = fetch(httpClient, String.format(urlFormat, resource, resolverParameter))
        val matcher = page?.let { (runner.listener as Pattern).matcher(it) }
        if (matcher != null && matcher.find()) {
            UrlSource(formatter.format(if (matcher.groupCount() > 0) matcher.group(1) else matcher.group()))
        } else {
            null
        }
    } catch (e: IllegalFormatException) {
        null
    }
}
