package video.config

/** The picked video and the test's settings: lengths and timeouts in ms. */
data class VideoTestConfig(
    val weight: Int,
    val provider: String,
    val resource: String,
    val quality: String,
    val testLength: Long,
    val globalTimeout: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val seekingTimeout: Long,
    val videoInfoRequestTimeout: Long,
    val adaptiveStreaming: Boolean,
    val urlResolverType: Int
)
