package app.stats

import android.net.TrafficStats
import android.os.Process
import app.storage.DateTimeRepository
import app.storage.NetworkTracker
import app.storage.SettingsStore
import device.info.DeviceSdk

/** The app's own traffic counters, by uid. */
class StatsReader {
    fun receivedBytes(uid: Int): Long = TrafficStats.getUidRxBytes(uid)
    fun sentBytes(uid: Int): Long = TrafficStats.getUidTxBytes(uid)
    fun totalBytes(uid: Int): Long = receivedBytes(uid) + sentBytes(uid)
}

/** What a task run's stats are built from. */
class TaskStatsFactory(
    val statsReader: StatsReader,
    val clock: DateTimeRepository,
    val deviceInfo: DeviceSdk,
    val networkInfo: NetworkTracker,
    val settings: SettingsStore,
)

/** One run of a task: the app's traffic and the time at its start and end. */
class TaskStats(
    val statsReader: StatsReader,
    val clock: DateTimeRepository,
    val deviceInfo: DeviceSdk,
    val networkInfo: NetworkTracker,
    val taskId: String,
    val consentGiven: Boolean,
    val settings: SettingsStore,
    val manual: Boolean,
) {
    val uid: Int = Process.myUid()
    var startReceivedBytes = 0L
    var startSentBytes = 0L
    var startTotalBytes = 0L
    var startTimeMs = 0L
    var endTimeMs = 0L
}
