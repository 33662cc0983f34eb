package app.usage

import android.net.TrafficStats

enum class NetworkType { WIFI, CELL }

enum class Direction { TX, RX }

enum class Metric { BYTES, PACKETS, DROPPED }

/**
 * Reads the device's traffic counters since boot. Wi-Fi is the total less the mobile part.
 * Dropped packets are not counted by the platform, so they read as null, as does any counter
 * that the device does not support.
 */
class DataUsageReader {
    fun read(networkType: NetworkType, direction: Direction, metric: Metric): Long? {
        val mobile = mobile(direction, metric) ?: return null
        return when (networkType) {
            NetworkType.CELL -> mobile
            NetworkType.WIFI -> (total(direction, metric) ?: return null) - mobile
        }
    }

    private fun mobile(direction: Direction, metric: Metric): Long? = supported(
        when (metric) {
            Metric.BYTES -> if (direction == Direction.TX) TrafficStats.getMobileTxBytes() else TrafficStats.getMobileRxBytes()
            Metric.PACKETS -> if (direction == Direction.TX) TrafficStats.getMobileTxPackets() else TrafficStats.getMobileRxPackets()
            Metric.DROPPED -> TrafficStats.UNSUPPORTED.toLong()
        }
    )

    private fun total(direction: Direction, metric: Metric): Long? = supported(
        when (metric) {
            Metric.BYTES -> if (direction == Direction.TX) TrafficStats.getTotalTxBytes() else TrafficStats.getTotalRxBytes()
            Metric.PACKETS -> if (direction == Direction.TX) TrafficStats.getTotalTxPackets() else TrafficStats.getTotalRxPackets()
            Metric.DROPPED -> TrafficStats.UNSUPPORTED.toLong()
        }
    )

    private fun supported(value: Long): Long? = if (value == TrafficStats.UNSUPPORTED.toLong()) null else value
}
