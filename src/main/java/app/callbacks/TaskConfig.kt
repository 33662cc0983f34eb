package app.callbacks

import measurement.TestSize

/** The config TaskExecutor hands a task. */
class TaskConfig @JvmOverloads constructor(val testConfig: TestConfig = TestConfig(), val settings: TaskSettings = TaskSettings())

/** The video test's settings and the background detector's timing. */
class TaskSettings(val videoConfig: VideoConfig = VideoConfig(), val backgroundConfig: BackgroundConfig = BackgroundConfig())

class BackgroundConfig(val detectionDelay: Long = 0L, val detectionTimeout: Long = 0L)

/** A video to pick: its weight out of 100, provider name, resource (id or URL) and quality. */
class VideoItem(val weight: Int, val provider: String, val resource: String, val quality: String)

/**
 * The video test: the items to pick from, how long to play (ms, 0 to the end), the timeouts (ms),
 * the URL resolver and its settings, the live video service and the player's buffers (ms).
 */
class VideoConfig(
    val items: List<VideoItem> = emptyList(),
    val testLength: Long = 0L,
    val globalTimeout: Long = 0L,
    val initialisationTimeout: Long = 10000L,
    val bufferingTimeout: Long = 10000L,
    val seekingTimeout: Long = 10000L,
    val videoInfoRequestTimeout: Long = 10000L,
    val adaptiveStreaming: Boolean = false,
    val urlResolverType: Int = 0,
    val urlFormat: String = "",
    val resultFormat: String = "",
    val runnerScript: String = "",
    val resolverParameter: String = "",
    val resolverConfig: String = "",
    val liveVideoUrl: String = "",
    val minBufferMs: Int = 50000,
    val maxBufferMs: Int = 50000,
    val bufferForPlaybackMs: Int = 2500,
    val bufferForPlaybackAfterRebufferMs: Int = 5000,
    val playbackSettings: String = ""
)

class TestConfig(val throughputTestConfig: ThroughputServers = ThroughputServers(emptyList()))

/** The download servers to pick from. */
class ThroughputServers(val servers: List<ThroughputServer>)

/** A download server: url + the test size's path, sampled every samplingIntervalMs, durationMs long. */
class ThroughputServer(val testType: TestSize, val url: String, val samplingIntervalMs: Long, val durationMs: Long)
