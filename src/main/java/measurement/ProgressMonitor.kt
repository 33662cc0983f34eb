/*
 * Polls a byte counter on its own handler thread and reports throughput to the callback. A caller
 * fills startBytes and startTime, sets running and posts task, and each run reposts itself. stop
 * clears the flag, drops pending runs and quits the thread.
 */
package measurement

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

/** Every 50 ms, while running, hands the rate since startTime (kbit/s) to the callback. */
class ProgressMonitor(private val rx: Boolean, private val uid: Int, private val mode: Int,
                      private val callback: (Double) -> Unit) {
    private val thread = HandlerThread("PROGRESS-MONITOR").apply { start() }
    val handler: Handler? = thread.looper?.let { Handler(it) }

    @Volatile
    var running = false
    var startBytes = 0L
    var startTime = 0L

    val task: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            val elapsedMs = SystemClock.elapsedRealtime() - startTime
            val bytes = SpeedTestState.readByteCount(rx, mode, uid)
            if (elapsedMs > 0 && bytes != SpeedTestState.BYTE_COUNT_ERROR) {
                // Bytes times 8 per millisecond gives kbit/s, so 500,000 bytes over 1,000 ms gives
                // 4,000.
                callback((bytes - startBytes) * 8.0 / elapsedMs)
            }
            handler?.postDelayed(this, 50L)
        }
    }

    fun stop() {
        running = false
        handler?.removeCallbacks(task)
        thread.quitSafely()
    }
}
