package media

import android.os.Handler
import android.os.SystemClock
import app.storage.DateTimeRepository
import com.google.android.exoplayer2.PlaybackException
import diagnostics.IpHostDetector
import events.Event
import events.EventRecorder
import java.util.concurrent.Executor

/**
 * Base of the headless players: keeps the resource's events from the moment sourceId is set and
 * reports playback to its listener, every second after the first frame until the video finishes.
 */
abstract class VideoPlayer<T>(
    val dateTimeRepository: DateTimeRepository,
    val eventRecorder: EventRecorder,
    val handler: Handler,
    val ipHostDetector: IpHostDetector,
    val executor: Executor
) {
    var listener: Listener? = null
    var firstFrameTime = 0L
    private var startTimeMs = 0L

    var sourceId: String? = null
        set(value) {
            field = value
            startTimeMs = SystemClock.elapsedRealtime()
            firstFrameTime = 0L
            eventRecorder.reset()
        }

    val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            listener?.onPlaybackEvent(getPlaybackInfo())
            handler.postDelayed(this, 1000L)
        }
    }

    abstract fun stop()

    fun getPlaybackInfo(): PlaybackInfo = PlaybackInfo(
        sourceId,
        if (firstFrameTime > 0L) firstFrameTime - startTimeMs else -1L,
        SystemClock.elapsedRealtime() - startTimeMs,
        eventRecorder.toJson()
    )

    /** What the player reports. */
    interface Listener {
        fun onIdle()
        fun onBuffering()
        fun onReady()
        fun onVideoFinished(info: PlaybackInfo)
        fun onPlaybackEvent(info: PlaybackInfo)
        fun onPlayerError(error: PlaybackException)
    }

    /** A resource's playback so far: time to the first frame (-1 before it), time since start, events. */
    data class PlaybackInfo(val sourceId: String?, val startupDelayMs: Long, val elapsedMs: Long, val events: String)

    companion object {
        /** Records the event for the current resource; VIDEO_FINISHED also ends the progress reports. */
        @JvmStatic
        fun logEvent(player: VideoPlayer<*>, name: String) {
            player.eventRecorder.record(Event(name, null, SystemClock.elapsedRealtime() - player.startTimeMs))
            if (name == "VIDEO_FINISHED") player.handler.removeCallbacks(player.progressRunnable)
        }
    }
}
