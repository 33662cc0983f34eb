package video.youtube

import app.speedtest.throughput.ConnectionRepository
import networking.NetworkManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import video.measurement.UrlResolver
import video.measurement.UrlSource
import java.util.IllegalFormatException
import java.util.Locale

/**
 * Reads a watch page (urlFormat with the video id): its player response's streamingData. A live
 * or adaptive quality takes the HLS manifest; any other takes the format whose quality or quality
 * label is the requested one, else the first format with a URL.
 */
open class YoutubeSource(
    connectionChecker: ConnectionRepository,
    httpClient: NetworkManager,
    val quality: String,
    val formatter: StreamUrlFormatter
) : UrlResolver(connectionChecker, httpClient) {

    override fun resolve(resource: String, urlFormat: String): UrlSource? = try {
        val page = fetch(httpClient, pageUrl(resource, urlFormat))
        val streamingData = page?.let { playerResponse(it) }?.optJSONObject("streamingData")
        streamingData?.let { pick(it) }?.let { UrlSource(formatter.format(it)) }
    } catch (e: JSONException) {
        null
    } catch (e: IllegalFormatException) {
        null
    }

    open fun pageUrl(resource: String, urlFormat: String): String = String.format(urlFormat, resource)

    /** The player response object in the page, or the page itself when it is that object. */
    open fun playerResponse(page: String): JSONObject? {
        val marker = page.indexOf(PLAYER_RESPONSE)
        val start = if (marker < 0) page.indexOf('{') else page.indexOf('{', marker)
        if (start < 0) return null
        return JSONTokener(page.substring(start)).nextValue() as? JSONObject
    }

    private fun pick(streamingData: JSONObject): String? {
        val wanted = quality.uppercase(Locale.US)
        val hls = streamingData.optString("hlsManifestUrl")
        if ((wanted.contains("LIVE") || wanted.contains("ADAPTIVE")) && hls.isNotEmpty()) return hls
        val formats = ArrayList<JSONObject>()
        for (key in listOf("formats", "adaptiveFormats")) {
            val array = streamingData.optJSONArray(key) ?: JSONArray()
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.takeIf { it.optString("url").isNotEmpty() }?.let { formats.add(it) }
            }
        }
        val match = formats.firstOrNull {
            it.optString("quality").equals(quality, true) || it.optString("qualityLabel").equals(quality, true)
        }
        return (match ?: formats.firstOrNull())?.optString("url") ?: hls.ifEmpty { null }
    }

    private companion object {
        const val PLAYER_RESPONSE = "ytInitialPlayerResponse"
    }
}
