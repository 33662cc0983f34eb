package app.results

/** What the video task reports to its listener: progress while it plays, then the measurement. */
sealed class VideoTestResult {

    /** Elapsed and start times in ms, the video time played so far and the test length, in ms. */
    data class Progress(
        val elapsedTimeMs: Long,
        val startTimeMs: Long,
        val taskName: String,
        val type: String,
        val resultName: String,
        val time: Long,
        val progress: Long,
        val testLength: Long
    ) : VideoTestResult()

    /** A finished video test: times in ms, startupDelay and stallDuration in ms as well. */
    data class Completed(
        val elapsedTimeMs: Long,
        val startTimeMs: Long,
        val taskName: String,
        val type: String,
        val resultName: String,
        val time: Long,
        val initialisationTime: Long,
        val bufferingTime: Long,
        val seekingTime: Long,
        val playingTime: Double,
        val testDuration: Long,
        val bytesDownloaded: Long,
        val events: String,
        val trafficEvents: String,
        val platform: String,
        val networkInterface: String?,
        val resource: String,
        val videoLength: Long,
        val completed: Boolean,
        val requestedQuality: String?,
        val isLive: Boolean,
        val host: String,
        val ip: String,
        val connectionSetupTime: Long,
        val firstByteTime: Long,
        val mime: String,
        val videoHeight: Int,
        val videoWidth: Int,
        val codec: String,
        val videoBitrate: Long,
        val frameRate: Double,
        val startupDelay: Double,
        val bitrateRatio: Double,
        val stallDuration: Double,
        val stallCount: Long,
        val droppedFrames: Int,
        val qualitySwitches: Int,
        val bufferingUpdatesEvents: String,
        val networkType: String,
        val playbackPosition: Long,
        val screenInfo: String
    ) : VideoTestResult()
}
