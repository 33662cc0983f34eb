/*
 * Measures one request to a video URL on a background thread and hands the server's details to the
 * callback through onPostExecute. doInBackground resolves the host, connects and reads one byte.
 * It times the connect and the first byte from the same start, so both include the DNS lookup.
 */
package video.traffic

import android.os.AsyncTask
import android.os.SystemClock
import video.measurement.VideoInfoCallback
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/** The video server: host, its address, the stream's type and length, connect and first-byte times in ms. */
class VideoInfo(
    val host: String,
    val ip: String,
    val mime: String,
    val contentLength: Long,
    val connectionSetupTime: Long,
    val firstByteTime: Long
)

/** Requests the video URL once for its server's details; null when the request fails. */
@Suppress("DEPRECATION")
class VideoInfoRequestTask(private val callback: VideoInfoCallback) : AsyncTask<String, Void, VideoInfo?>() {

    override fun doInBackground(vararg urls: String): VideoInfo? {
        var connection: HttpURLConnection? = null
        return try {
            // Only the first URL given to execute is requested; a malformed one throws an
            // IOException and yields null.
            val url = URL(urls[0])
            val start = SystemClock.elapsedRealtime()
            val ip = InetAddress.getByName(url.host).hostAddress ?: ""
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.connect()
            val connected = SystemClock.elapsedRealtime()
            // Reading a single byte sets the first-byte time; use closes the stream afterwards.
            connection.inputStream.use { it.read() }
            val firstByte = SystemClock.elapsedRealtime()
            VideoInfo(url.host, ip, connection.contentType ?: "", connection.contentLengthLong,
                connected - start, firstByte - start)
        } catch (e: IOException) {
            // Timeouts, unknown hosts and refused connections all arrive here as IOException and
            // become a null result.
            null
        } finally {
            connection?.disconnect()
        }
    }

    override fun onPostExecute(result: VideoInfo?) = callback.onVideoInfo(result)

    private companion object {
        const val TIMEOUT_MS = 10000
    }
}
