package video.traffic

import android.net.TrafficStats
import android.os.Process
import video.measurement.VideoUpdateCallback

/** The bytes this app has received: its own count where the device keeps one, else the device's; -1 with neither. */
class TrafficStatsCounter {
    fun rxBytes(): Long {
        val uidBytes = TrafficStats.getUidRxBytes(Process.myUid())
        if (uidBytes >= 0L) return uidBytes
        val totalBytes = TrafficStats.getTotalRxBytes()
        return if (totalBytes >= 0L) totalBytes else -1L
    }
}

/** Samples the received bytes and reports those since the first sample; -1 where no count is kept. */
class TrafficStatsMonitor(private val counter: TrafficStatsCounter, private val callback: VideoUpdateCallback) {
    var thread: Thread? = null
    private var startBytes = -1L

    @Volatile
    var bytes = -1L
        private set

    @Synchronized
    fun sample() {
        val now = counter.rxBytes()
        if (now < 0L) return
        if (startBytes < 0L) startBytes = now
        bytes = now - startBytes
        callback.onTrafficUpdate(bytes)
    }

    /** Ends the sampling thread after a last sample. */
    fun stop() {
        thread?.interrupt()
        sample()
    }
}

/** Samples its monitor every second until interrupted. */
class TrafficStatsRunnable(private val monitor: TrafficStatsMonitor) : Runnable {
    override fun run() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                monitor.sample()
                Thread.sleep(1000L)
            }
        } catch (e: InterruptedException) {
        }
    }
}
