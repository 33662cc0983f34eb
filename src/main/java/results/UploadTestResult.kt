package results

/** Result of an upload test; rates in kilobits per second, times in milliseconds. */
data class UploadTestResult(
    val rate: Double = 0.0,
    val transferRate: Double = 0.0,
    val server: String? = null,
    val date: Long = 0L,
    val bytesTransferred: Long = 0L,
    val status: Int = 0,
    val dnsLookupTime: Int = 0,
    val connectTime: Int = 0,
    val requestIds: String? = null,
    val cdnPop: String? = null,
    val sampleValues: List<Long>? = null,
    val sampleTimestamps: List<Long>? = null
)
