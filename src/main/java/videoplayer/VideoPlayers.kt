/*
 * Plays one video URL to its end without a screen and returns the playback as a JSON result.
 * HeadlessVideoPlayer builds an ExoVideoPlayer whose handler runs on a new HandlerThread and posts
 * preparation to that thread. It then blocks the caller until the listener completes a future.
 * VideoTestResultProcessor maps the bytes loaded and the timings to the result's keys.
 */
package videoplayer

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import app.videoplayer.ExoVideoPlayer
import com.google.android.exoplayer2.PlaybackException
import media.VideoPlayer
import media.VideoResource
import org.json.JSONObject
import app.videoplayer.VideoPlayerFactory
import java.util.concurrent.CompletableFuture

/** Turns a playback's bytes and times into the new video job's result. */
class VideoTestResultProcessor {
    fun process(url: String, bytes: Long, startupMs: Long, bufferingMs: Long, totalMs: Long): JSONObject = JSONObject()
        .put("resource", url)
        .put("bytes_downloaded", bytes)
        .put("initialisation_time", startupMs)
        .put("buffering_time", bufferingMs)
        .put("test_duration", totalMs)
}

/**
 * Plays a video without a screen through an ExoVideoPlayer made from the source factory, on its own
 * thread, to its end: start-up (to the first frame) and buffering times from the player's events.
 */
class HeadlessVideoPlayer(val sourceFactory: VideoPlayerFactory, private val resultProcessor: VideoTestResultProcessor) {
    fun play(url: String): JSONObject {
        val thread = HandlerThread("HEADLESS-VIDEO-PLAYER").apply { start() }
        val player = with(sourceFactory) {
            ExoVideoPlayer(context, dateTimeRepository, eventRecorderFactory.create(), Handler(thread.looper),
                ipHostDetector, executor, playerVideoEventListenerFactory, exoPlayerVersionChecker)
        }
        val end = CompletableFuture<JSONObject>()
        // Each onBuffering and onReady pair adds its gap: buffering at 2000 ms and ready at 2600
        // ms adds 600 to bufferingMs.
        var bufferingStart = 0L
        var bufferingMs = 0L
        player.listener = object : VideoPlayer.Listener {
            override fun onIdle() {}
            override fun onBuffering() { bufferingStart = SystemClock.elapsedRealtime() }
            override fun onReady() { bufferingMs += SystemClock.elapsedRealtime() - bufferingStart }
            override fun onVideoFinished(info: VideoPlayer.PlaybackInfo) {
                end.complete(resultProcessor.process(url, player.player?.totalBytesLoaded ?: 0L, info.startupDelayMs, bufferingMs, info.elapsedMs))
            }
            override fun onPlaybackEvent(info: VideoPlayer.PlaybackInfo) {}
            override fun onPlayerError(error: PlaybackException) { end.completeExceptionally(error) }
        }
        // Preparing and starting are posted, so they run on the player's own thread rather than
        // the caller's.
        player.handler.post {
            player.prepare(VideoResource(url, url))
            player.player?.playWhenReady = true
        }
        try {
            // Blocks until the video finishes or fails; a player error comes back wrapped in an
            // ExecutionException.
            return end.get()
        } finally {
            // The release is posted before quitSafely, which still runs messages already due, so
            // the player is released on its own thread.
            player.handler.post { player.release() }
            thread.quitSafely()
        }
    }
}
