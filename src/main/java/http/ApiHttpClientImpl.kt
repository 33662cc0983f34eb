package http

import networking.NetworkManager
import java.net.HttpURLConnection
import java.net.URL

/** The SDK's HTTP client: GETs through its request client, POSTs JSON itself. */
class ApiHttpClientImpl(private val requestClient: NetworkManager) {
    fun requestClient(): NetworkManager = requestClient

    /** POSTs [body] as JSON to [url] and returns the response code. */
    fun postJson(url: String, body: String): Int {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            return connection.responseCode
        } finally {
            connection.disconnect()
        }
    }
}
