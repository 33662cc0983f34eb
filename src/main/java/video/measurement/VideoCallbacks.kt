package video.measurement

import analytics.AnalyticsEvent
import app.speedtest.throughput.NetworkConnectionChangedListener
import phonestate.PhoneStateInfo
import video.traffic.VideoInfo

/** Posted once the global timeout is set: records it among the test's events. */
class VideoGlobalTimeout(private val video: VideoPlayer) : Runnable {
    override fun run() {
        video.addEvent("GLOBAL_TIMEOUT_SET", arrayListOf(AnalyticsEvent.Parameter(video.globalTimeoutMs, "TIMEOUT")))
    }
}

/** Creates the test's player on the player's thread. */
class VideoPlaybackRunnable(private val video: VideoPlayer) : Runnable {
    override fun run() = video.createPlayer()
}

/** Hands the video server's details to the player. */
class VideoInfoCallback(private val video: VideoPlayer) {
    fun onVideoInfo(info: VideoInfo?) = video.onVideoInfo(info)
}

/** Records each traffic sample: the bytes received since the test started. */
class VideoUpdateCallback(private val video: VideoPlayer) {
    fun onTrafficUpdate(bytes: Long) = video.onTrafficUpdate(bytes)
}

/** Records each change of connection during the test. */
class VideoTrafficCallback(private val video: VideoPlayer, private val phoneStateInfo: PhoneStateInfo?) :
    NetworkConnectionChangedListener {
    override fun onConnectionChanged() = video.onNetworkEvent("CONNECTION_CHANGED", phoneStateInfo)
}

/** Records each change of the mobile service state during the test. */
class VideoStateCallback(private val video: VideoPlayer, private val phoneStateInfo: PhoneStateInfo?) :
    NetworkConnectionChangedListener {
    override fun onConnectionChanged() = video.onNetworkEvent("SERVICE_STATE_CHANGED", phoneStateInfo)
}
