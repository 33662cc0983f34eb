package networking

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The outcome of one request to the SDK's backend. */
sealed class NetworkResult {
    class ResultBody(val body: ByteArray) : NetworkResult()

    /** The backend has nothing new for this session (HTTP 304). */
    object ResultSessionEnded : NetworkResult()

    object ResultNoConnection : NetworkResult()

    class ResultError(val code: Int) : NetworkResult()
}

/** Fetches from the SDK's backend and hands each outcome to a [ResultListener]. */
class NetworkManager {
    interface ResultListener {
        fun onResult(result: NetworkResult)
        fun onCancel()
    }

    /** A GET of [url], on the calling thread. */
    fun get(url: String, listener: ResultListener) {
        val result = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                when (val code = connection.responseCode) {
                    HttpURLConnection.HTTP_OK -> NetworkResult.ResultBody(connection.inputStream.use { it.readBytes() })
                    HttpURLConnection.HTTP_NOT_MODIFIED -> NetworkResult.ResultSessionEnded
                    else -> NetworkResult.ResultError(code)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            NetworkResult.ResultNoConnection
        }
        listener.onResult(result)
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}

class NetworkFactory {
    fun create() = NetworkManager()
}

/** The backend endpoints of the decoded client key: [api] serves the config, [data] takes uploads. */
class Endpoints(val api: String, val data: String) {
    val config: String
        get() = api.trimEnd('/') + "/config"
}
