package throughput

/** Names the test plan an upload test runs. */
data class ThroughputTestConfig(val testPlanKey: String?)
