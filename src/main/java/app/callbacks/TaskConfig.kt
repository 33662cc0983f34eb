package app.callbacks

import measurement.TestSize

/** The config TaskExecutor hands a task. */
class TaskConfig(val testConfig: TestConfig = TestConfig())

class TestConfig(val throughputTestConfig: ThroughputServers = ThroughputServers(emptyList()))

/** The download servers to pick from. */
class ThroughputServers(val servers: List<ThroughputServer>)

/** A download server: url + the test size's path, sampled every samplingIntervalMs, durationMs long. */
class ThroughputServer(val testType: TestSize, val url: String, val samplingIntervalMs: Long, val durationMs: Long)
