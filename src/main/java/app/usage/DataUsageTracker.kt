/*
 * Takes two snapshots of network counters, a baseline and a current one, each covering bytes,
 * packets and dropped packets for TX and RX traffic on WIFI and CELL, plus an elapsedRealtime
 * timestamp. Every value is read through dataUsageReader via readUsage, and each field stays null
 * until its record method runs or when the reader returns null. diff on a current and baseline
 * pair gives the change between the snapshots, and null until both have been recorded.
 */
package app.usage

import android.os.SystemClock
import app.storage.DateTimeRepository

class DataUsageTracker(
    val dataUsageReader: DataUsageReader,
    val dateTimeRepository: DateTimeRepository
) {
    // LAUNCH START VALUES
    var baselineWifiTxBytes: Long? = null
    var baselineWifiRxBytes: Long? = null
    var baselineCellTxBytes: Long? = null
    var baselineCellRxBytes: Long? = null

    // CURRENT VALUES
    var wifiTxBytes: Long? = null
    var wifiRxBytes: Long? = null
    var cellTxBytes: Long? = null
    var cellRxBytes: Long? = null
    /**
     * Both timestamps come from SystemClock.elapsedRealtime, which counts milliseconds since boot
     * including deep sleep, so elapsedRealtime minus this is the interval between snapshots
     * regardless of wall-clock changes.
     */
    var baselineElapsedRealtime: Long? = null
    var elapsedRealtime: Long? = null

    // BEFORE STATS
    var wifiTxDropped: Long? = null
    var wifiTxPackets: Long? = null
    var cellTxDropped: Long? = null
    var cellTxPackets: Long? = null
    var wifiRxDropped: Long? = null
    var wifiRxPackets: Long? = null
    var cellRxDropped: Long? = null
    var cellRxPackets: Long? = null

    // BASELINE STATS
    var baselineWifiTxDropped: Long? = null
    var baselineWifiTxPackets: Long? = null
    var baselineCellTxDropped: Long? = null
    var baselineCellTxPackets: Long? = null
    var baselineWifiRxDropped: Long? = null
    var baselineWifiRxPackets: Long? = null
    var baselineCellRxDropped: Long? = null
    var baselineCellRxPackets: Long? = null

    /**
     * Each call overwrites all twelve current counters and the timestamp, so only the latest
     * snapshot is kept.
     */
    fun recordCurrentUsage() {
        wifiTxBytes = readUsage(NetworkType.WIFI,
            Direction.TX,
            Metric.BYTES)
        wifiRxBytes = readUsage(NetworkType.WIFI,
            Direction.RX,
            Metric.BYTES)
        cellTxBytes = readUsage(NetworkType.CELL,
            Direction.TX,
            Metric.BYTES)
        cellRxBytes = readUsage(NetworkType.CELL,
            Direction.RX,
            Metric.BYTES)
        // The timestamp is taken between the byte reads and the packet reads, in the same place as
        // in recordBaselineUsage, so both snapshots are timed alike.
        elapsedRealtime = SystemClock.elapsedRealtime()

        // BEFORE STATS
        wifiTxDropped = readUsage(NetworkType.WIFI,
            Direction.TX,
            Metric.DROPPED)
        wifiTxPackets = readUsage(NetworkType.WIFI,
            Direction.TX,
            Metric.PACKETS)
        cellTxDropped = readUsage(NetworkType.CELL,

            Direction.TX,
            Metric.DROPPED)
        cellTxPackets = readUsage(NetworkType.CELL,

            Direction.TX,
            Metric.PACKETS)
        wifiRxDropped = readUsage(NetworkType.WIFI,
            Direction.RX,
            Metric.DROPPED)
        wifiRxPackets = readUsage(NetworkType.WIFI,
            Direction.RX,
            Metric.PACKETS)
        cellRxDropped = readUsage(NetworkType.CELL,
            Direction.RX,
            Metric.DROPPED)
        cellRxPackets = readUsage(NetworkType.CELL,
            Direction.RX,
            Metric.PACKETS)
    }

    /**
     * Reads the same twelve counters and timestamp into the baseline fields; calling it again
     * moves the baseline to the present.
     */
    fun recordBaselineUsage() {
        baselineWifiTxBytes = readUsage(NetworkType.WIFI, Direction.TX, Metric.BYTES)
        baselineWifiRxBytes = readUsage(NetworkType.WIFI, Direction.RX, Metric.BYTES)
        baselineCellTxBytes = readUsage(NetworkType.CELL, Direction.TX, Metric.BYTES)
        baselineCellRxBytes = readUsage(NetworkType.CELL, Direction.RX, Metric.BYTES)
        baselineElapsedRealtime = SystemClock.elapsedRealtime()

        baselineWifiTxDropped = readUsage(NetworkType.WIFI, Direction.TX, Metric.DROPPED)
        baselineWifiTxPackets = readUsage(NetworkType.WIFI, Direction.TX, Metric.PACKETS)
        baselineCellTxDropped = readUsage(NetworkType.CELL, Direction.TX, Metric.DROPPED)
        baselineCellTxPackets = readUsage(NetworkType.CELL, Direction.TX, Metric.PACKETS)
        baselineWifiRxDropped = readUsage(NetworkType.WIFI, Direction.RX, Metric.DROPPED)
        baselineWifiRxPackets = readUsage(NetworkType.WIFI, Direction.RX, Metric.PACKETS)
        baselineCellRxDropped = readUsage(NetworkType.CELL, Direction.RX, Metric.DROPPED)
        baselineCellRxPackets = readUsage(NetworkType.CELL, Direction.RX, Metric.PACKETS)
    }

    /**
     * Passes straight to the reader, so a null from it is stored as-is in the field being filled.
     */
    fun readUsage(
        networkType: NetworkType,
        direction: Direction,
        metric: Metric): Long? {
        return dataUsageReader.read(networkType, direction, metric)
    }

    companion object {
        // MANUAL HELPER FUNCTIONS
        /**
         * @param current
         * @param baseline
         * @return the difference between the two values, or null if either is missing
         */
        @JvmStatic
        fun diff(current: Long?,
            baseline: Long?): Long? {
            // For example current 1500 and baseline 1000 give 500, a null on either side gives
            // null, and current 200 against baseline 1000 gives -800 since nothing is clamped.
            return if (current != null && baseline != null) current - baseline else null
        }
    }
}
