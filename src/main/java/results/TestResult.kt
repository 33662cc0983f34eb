package results

/** A stored speed or video test result: where and when it ran, over which network, and its speed. */
data class TestResult(
    val id: Long,
    val time: Long,
    val latitude: Double,
    val longitude: Double,
    val cellular: Boolean,
    val speed: Double,
)
