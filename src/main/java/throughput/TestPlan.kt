package throughput

import measurement.TestSize

/** One upload test: its size, target URL, extra request headers, time limit and sampling period. */
data class TestPlan(
    val testSize: TestSize,
    val url: String,
    val requestProperty: Map<String, String>? = null,
    val timeoutMs: Long = 10000L,
    val samplingPeriod: Long = 0L
)
