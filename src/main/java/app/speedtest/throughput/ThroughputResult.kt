package app.speedtest.throughput

/** Result of a download test; speeds in kilobits per second, times in milliseconds. */
data class ThroughputResult(
    val speed: Double = 0.0,
    val sampledSpeed: Double = 0.0,
    val downloadServer: String? = null,
    val byteCount: Long = 0L,
    val errorCode: Int = 0,
    val dnsLookupTimeMs: Int = 0,
    val connectTimeMs: Int = 0,
    val timeToStreamMs: Int = 0,
    val cdnRequestId: String? = null,
    val cdnPop: String? = null,
    val cacheStatus: String? = null,
    val throughputSamples: List<Long>? = null,
    val sampleTimes: List<Long>? = null
)

/** A download run as it is stored and sent: its result, sample lists as text and its events. */
data class ThroughputResultData(
    val jobId: Long,
    val startTime: Long,
    val uniqueId: String,
    val time: Long,
    val deviceId: String?,
    val type: String,
    val speed: Double,
    val sampledSpeed: Double,
    val downloadServer: String?,
    val cdnRequestId: String?,
    val byteCount: Long,
    val errorCode: Int,
    val dnsLookupTimeMs: Int,
    val connectTimeMs: Int,
    val timeToStreamMs: Int,
    val cdnPop: String?,
    val cacheStatus: String?,
    val throughputSamples: String?,
    val sampleTimes: String?,
    val events: String
)

interface ThroughputListener {
    fun onResult(result: ThroughputResult)
    fun onError(result: ThroughputResult)
    fun onProgress(result: ThroughputResult)
}

/** One download test over the configured servers. */
class ThroughputDownloadTest(val config: app.callbacks.ThroughputServers) {
    var listener: ThroughputListener? = null
}

object ListUtils {
    /** A random element, or null for an empty list. */
    @JvmStatic
    fun <T> pick(list: List<T>?): T? = if (list.isNullOrEmpty()) null else list.random()
}
