package videoplayer

import org.json.JSONObject
import playersource.VideoPlayerSourceFactory
import java.net.URL

/** Turns a playback's bytes and times into the new video job's result. */
class VideoTestResultProcessor {
    fun process(url: String, bytes: Long, firstByteMs: Long, totalMs: Long): JSONObject = JSONObject()
        .put("resource", url)
        .put("bytes_downloaded", bytes)
        .put("initialisation_time", firstByteMs)
        .put("test_duration", totalMs)
}

/** Plays a video without a screen: it streams the resource to its end, timing the first byte and the whole. */
class HeadlessVideoPlayer(val sourceFactory: VideoPlayerSourceFactory, private val resultProcessor: VideoTestResultProcessor) {
    fun play(url: String): JSONObject {
        val start = System.nanoTime()
        var firstByteMs = -1L
        var bytes = 0L
        URL(url).openStream().use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (firstByteMs < 0) firstByteMs = (System.nanoTime() - start) / 1_000_000
                bytes += read
            }
        }
        return resultProcessor.process(url, bytes, firstByteMs, (System.nanoTime() - start) / 1_000_000)
    }
}
