package video.facebook

import app.speedtest.throughput.ConnectionRepository
import app.support.UnescapingUrlFormatter
import networking.NetworkManager
import video.measurement.UrlResolver
import video.measurement.UrlSource
import java.util.IllegalFormatException
import java.util.Locale
import java.util.regex.Pattern

/**
 * Reads a video page (urlFormat with the video id) for its stream: the HD one for an HD quality,
 * else the SD one, each under its newer or older key, the other as the fallback.
 */
class FacebookSource(
    connectionChecker: ConnectionRepository,
    httpClient: NetworkManager,
    val quality: String
) : UrlResolver(connectionChecker, httpClient) {

    override fun resolve(resource: String, urlFormat: String): UrlSource? = try {
        val page = fetch(httpClient, String.format(urlFormat, resource))
        val hd = page?.let { find(it, "playable_url_quality_hd") ?: find(it, "hd_src") }
        val sd = page?.let { find(it, "playable_url") ?: find(it, "sd_src") }
        val url = if (quality.uppercase(Locale.US).contains("HD")) hd ?: sd else sd ?: hd
        url?.let { UrlSource(UnescapingUrlFormatter().format(it)) }
    } catch (e: IllegalFormatException) {
        null
    }

    /** The string value of key in the page's script ("key":"value" or key:"value"). */
    private fun find(page: String, key: String): String? {
        val matcher = Pattern.compile("\"?" + key + "\"?\\s*:\\s*\"([^\"]+)\"").matcher(page)
        return if (matcher.find()) matcher.group(1) else null
    }
}
