/*
 * A plain mutable holder that VideoPlayer.finishTest fills once, at a test's end. Any field it has
 * no value for keeps its default.
 */
package video.measurement

/** What a video test measured; times in ms, -1 and "" where nothing was measured. */
class VideoMeasurementInfo {
    var videoLength = -1L
    var initialisationTime = -1L
    var bufferingTime = -1L
    var events = ""
    var trafficEvents = ""
    var bufferingUpdatesEvents = ""
    var completed = false
    var playingTime = -1.0
    var seekingTime = -1L
    var bytesDownloaded = -1L
    /**
     * Defaults to 0, not -1. finishTest leaves it at 0 when the test's start uptime was never set.
     */
    var testDuration = 0L
    var platform = "UNKNOWN"
    var resource = ""
    /**
     * Backtick-quoted because interface is a Kotlin keyword. It stays null when there is no active
     * network.
     */
    var `interface`: String? = null
    var ip = ""
    var host = ""
    var connectionSetupTime = -1L
    var firstByteTime = -1L
    var mime = ""
    var videoWidth = -1
    var videoHeight = -1
    var codec = ""
    var videoBitrate = -1L
    var frameRate = -1.0
    var screenInfo = ""
    var playbackStats: PlaybackStats? = null
    var networkType = ""
    var playbackPosition = -1L
    var isLive = false
    var requestedQuality: String? = null

    /** Start-up delay and stall time in seconds. */
    class PlaybackStats(
        val startupDelay: Double,
        val bitrateRatio: Double,
        val stallDuration: Double,
        val stallCount: Long,
        val droppedFrames: Int,
        val qualitySwitches: Int
    )
}
