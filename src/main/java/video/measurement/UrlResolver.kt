package video.measurement

import app.speedtest.throughput.ConnectionRepository
import networking.NetworkManager
import networking.NetworkResult

/** Turns a video's resource into the URL of its stream, from the page that the URL format names. */
abstract class UrlResolver(val connectionChecker: ConnectionRepository, val httpClient: NetworkManager) {

    /** The stream of resource, or null when its page can't be had or holds none. */
    abstract fun resolve(resource: String, urlFormat: String): UrlSource?

    companion object {
        /** The body of a GET of url as text, or null on any failure. */
        @JvmStatic
        fun fetch(client: NetworkManager, url: String): String? {
            var page: String? = null
            client.get(url, object : NetworkManager.ResultListener {
                override fun onResult(result: NetworkResult) {
                    if (result is NetworkResult.ResultBody) page = String(result.body, Charsets.UTF_8)
                }

                override fun onCancel() {}
            })
            return page
        }
    }
}
