package measurement

/** What one upload or download test measured; rates are in kilobits per second. */
class MeasurementResult(var status: Int, val downloadByteCount: Long, val uploadByteCount: Long) {
    constructor(status: Int, downloadByteCount: Int, uploadByteCount: Long) :
        this(status, downloadByteCount.toLong(), uploadByteCount)

    constructor(status: Int, downloadByteCount: Long, uploadByteCount: Int) :
        this(status, downloadByteCount, uploadByteCount.toLong())

    var samplingPeriod: Long = 0L
    var host: String? = null
    var hostAddress: String? = null
    var dnsLookupTime: Int = 0
    var connectTime: Int = 0
    var timeToStreamMs: Int = 0
    var rate: Double = 0.0
    var transferRate: Double = 0.0
    var cdnPop: String? = null
    var cacheStatus: String? = null
    var date: Long = 0L
    var requestIds: String? = null
    var bytesTransferred: Long = 0L
    var sampleValues: List<Long>? = null
    var sampleTimestamps: List<Long>? = null

    /** Splits samples into their byte counts and their times, and derives transferRate from them. */
    fun setSamples(samples: List<Sample>?) {
        if (samples == null) return
        sampleValues = samples.map { it.bytes }
        sampleTimestamps = samples.map { it.timeMs }
        if (samples.size > 1) {
            val first = samples.first()
            val last = samples.last()
            if (last.timeMs > first.timeMs) {
                transferRate = (last.bytes - first.bytes) * 8.0 / (last.timeMs - first.timeMs)
            }
        }
    }

    /** Bytes moved so far, taken timeMs after sampling started. */
    class Sample(val timeMs: Long, val bytes: Long)
}
