/*
 * Runs one video test on its own handler thread. createPlayer builds a headless player and gives
 * it an executor on that thread. loadVideo prepares the URL and attaches a
 * PlayerMeasurementSession that measures initialisation, buffering and played time, while
 * scheduleTimeout posts the timeout checks. A separate progress thread reports played time every
 * second. Every ending path (the video's end, idle after playback, a timeout, an error or stop)
 * goes through finishTest. The finished flag lets finishTest run only once; it tears everything
 * down and hands a single VideoMeasurementInfo to the listener.
 */
package video.measurement

import analytics.AnalyticsEvent
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.TelephonyManager
import app.speedtest.throughput.ContinuousNetworkDetector
import app.events.ExoPlayerEventListenerFactory
import phonestate.PhoneStateInfo
import app.speedtest.throughput.ConnectionRepository
import app.speedtest.throughput.DelayedServiceStateDetector
import app.storage.DateTimeRepository
import config.DataUsageLimitsMapper
import listeners.PlayerVideoEventListenerFactory
import app.videoplayer.ExoVideoPlayer
import com.google.android.exoplayer2.PlaybackException
import device.info.DeviceSdk
import diagnostics.IpHostDetector
import events.Event
import events.EventRecorder
import media.VideoResource
import media.player.DefaultHttpDataSourceFactoryProvider
import media.player.PlaybackListener
import media.player.StreamType
import video.config.VideoTestConfig
import video.traffic.TrafficStatsMonitor
import video.traffic.VideoInfo
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The video test's player: on its own thread it plays the URL through the headless ExoVideoPlayer,
 * measures the playback with a PlayerMeasurementSession, and at the end (the video's end, the test
 * length, a timeout, an error or stop()) hands the measurement to its listener, once.
 */
class VideoPlayer(
    val context: Context,
    val networkStateDetector: DelayedServiceStateDetector,
    val connectionChecker: ConnectionRepository,
    val deviceSdk: DeviceSdk,
    val phoneStateInfo: PhoneStateInfo?,
    val exoPlayerVersionChecker: DataUsageLimitsMapper,
    val exoPlayerVideoListenerFactory: PlayerVideoEventListenerFactory,
    val exoPlayerEventListenerFactory: ExoPlayerEventListenerFactory,
    val defaultHttpDataSourceFactoryProvider: DefaultHttpDataSourceFactoryProvider,
    val dateTimeRepository: DateTimeRepository
) : BaseVideoPlayer(), media.VideoPlayer.Listener {
    /**
     * Passed to each session as testLengthMs, where 0 means play to the end.
     */
    var testLength = 0L
    /**
     * Must be set before loadVideo, which reads its resource. finishTest checks isInitialized, so
     * a test that ends early still reports.
     */
    lateinit var videoTestConfig: VideoTestConfig
    var loadControlBuffers = IntArray(0)
    var playbackSettings = ""
    var platform = "UNKNOWN"
    var playerApi = ""
    var playerCreatedListener: VideoPlayerListener? = null

    /**
     * Volatile because both the progress thread and the player's thread read it.
     */
    @Volatile
    var measurementListener: VideoMeasurementListener? = null
    /**
     * Set once, by finishTest. The timeouts, the callbacks and the progress loop all check it, so
     * nothing acts after the end.
     */
    val finished = AtomicBoolean(false)
    var url: String? = null
    /**
     * The uptime at which the test started; 0 means unset. In that case addEvent times events at 0
     * and testDuration stays 0.
     */
    var testStartUptime = 0L
    /**
     * Copied into each session, so initialisation time and session event times count from here
     * rather than from when the session was created.
     */
    var initialisationStartUptime = 0L
    var progressThread: Thread? = null
    var globalTimeoutMs = 0L
    var initialisationTimeoutMs = 0L
    var bufferingTimeoutMs = 0L
    var videoInfoRequestTimeoutMs = 0L
    var connectivityWatcher: ContinuousNetworkDetector? = null
    var trafficStatsMonitor: TrafficStatsMonitor? = null
    val telephonyManager: TelephonyManager? get() = phoneStateInfo?.telephonyManager
    /**
     * Started at construction and quit by finishTest. Once it has quit, posts to handler return
     * false, and stop relies on this.
     */
    val handlerThread = HandlerThread("VIDEO-PLAYER-THREAD").apply { start() }
    private val handler = Handler(handlerThread.looper)
    /**
     * Holds test-level events, which become info.events. Traffic samples go to trafficRecorder and
     * become info.trafficEvents.
     */
    private val eventRecorder = EventRecorder()
    private val trafficRecorder = EventRecorder()
    private var exoVideoPlayer: ExoVideoPlayer? = null
    private var session: PlayerMeasurementSession? = null
    private var videoInfo: VideoInfo? = null
    /**
     * Stays -1 until a playback event reports a non-negative start-up delay.
     */
    private var startupDelayMs = -1L
    /**
     * Set to true only when the video ends or goes idle after starting. Timeouts, errors and stop
     * leave it false.
     */
    private var completed = false

    /** Reports the video time played every second until the test ends. */
    val progressRunnable = Runnable {
        // Runs on progressThread. The loop ends when finished is set or when finishTest interrupts
        // its sleep. It reports 0 until a session exists.
        try {
            while (!finished.get()) {
                measurementListener?.onProgress(session?.videoTime ?: 0L)
                Thread.sleep(1000L)
            }
        } catch (e: InterruptedException) {
        }
    }

    /** Hands the session's playback to the test's listener; errors end the test. */
    private val sessionListener = object : MeasurementListener {
        override fun onInitialised() {
            measurementListener?.onCustomEvent(PlayerEvent.PLAYER_READY)
        }

        override fun onVideoStarted() {
            measurementListener?.onPlaybackStarted()
        }

        override fun onBufferingStart() {
            measurementListener?.onBufferingStart()
        }

        override fun onBufferingEnd() {
            measurementListener?.onBufferingEnd()
        }

        // Progress goes out from the progress thread.
        override fun onProgress(videoTimeMs: Long) {}

        override fun onError(message: String) {
            // Posted so that fail runs on the player's thread. Once the test has ended, fail does
            // nothing.
            handler.post { fail(message) }
        }
    }

    /** DASH and HLS by the URL's path; any other URL is progressive; none without a URL. */
    fun detectStreamType(urlSource: UrlSource): StreamType? {
        // An EmptyUrlSource is never valid, so a failed resolution gives null.
        if (!urlSource.isValid()) return null
        // Uri.path leaves out the query, and lowercasing makes the match ignore case. For example,
        // .../Live.M3U8?t=1 gives HLS, .../a.mpd gives DASH and .../a.mp4 gives progressive.
        val path = Uri.parse(urlSource.url).path.orEmpty().lowercase(Locale.US)
        return when {
            path.endsWith(".m3u8") -> StreamType.HLS
            path.endsWith(".mpd") -> StreamType.DASH
            else -> StreamType.PROGRESSIVE
        }
    }

    fun addEvent(name: String, parameters: ArrayList<AnalyticsEvent.Parameter>?) {
        // Time in ms since the test started, or 0 for events logged before testStartUptime is set.
        val time = if (testStartUptime > 0L) SystemClock.uptimeMillis() - testStartUptime else 0L
        eventRecorder.record(Event(name, parameters?.toTypedArray(), time))
    }

    fun reportError(error: String) {
        addEvent("ERROR", arrayListOf(AnalyticsEvent.Parameter(error, "ERROR")))
        measurementListener?.onError(error)
    }

    fun onInitialisationStarted() {
        measurementListener?.onCustomEvent(PlayerEvent.PLAYER_PREPARING)
    }

    /** After ms, ends the test if what the timeout watches has not happened; 0 or less sets none. */
    fun scheduleTimeout(ms: Int, name: String) {
        if (ms <= 0) return
        handler.postDelayed({
            if (!finished.get()) {
                // Each check acts only if its condition still holds when it fires. Initialisation
                // fails when no session is initialised, including when none exists yet. Buffering
                // fails only while buffering is under way. The video info timeout is only logged.
                // The global timeout ends the test with completed left false.
                when (name) {
                    "INITIALISATION_TIMEOUT" -> if (session?.initialised != true) fail(name)
                    "BUFFERING_TIMEOUT" -> if (session?.buffering == true) fail(name)
                    "VIDEO_INFO_REQUEST_TIMEOUT" -> if (videoInfo == null) addEvent(name, null)
                    "GLOBAL_TIMEOUT" -> {
                        addEvent(name, null)
                        finishTest()
                    }
                }
            }
        }, ms.toLong())
    }

    /** Creates the headless player; runs on the player's thread. */
    fun createPlayer() {
        // Gives the player an executor that runs its tasks on the player's thread.
        val executor = Executor { handler.post(it) }
        // Registers this object as the player's listener, so onIdle, onVideoFinished and
        // onPlayerError arrive here.
        exoVideoPlayer = ExoVideoPlayer(context, dateTimeRepository, EventRecorder(), handler, IpHostDetector(),
            executor, exoPlayerVideoListenerFactory, exoPlayerVersionChecker).also { it.listener = this }
    }

    /** Plays the URL on the player's thread, measured by a session that starts playback once ready. */
    fun loadVideo(urlSource: UrlSource) {
        handler.post {
            val exo = exoVideoPlayer
            // Does nothing once the test has finished, or if createPlayer has not yet built the
            // player.
            if (!finished.get() && exo != null) {
                exo.prepare(VideoResource(videoTestConfig.resource, urlSource.url))
                val player = exo.player!!
                val newSession = PlayerMeasurementSession(player, testLength)
                newSession.initialisationStartTime = initialisationStartUptime
                // Only a positive timeout replaces the session's default of 10000 ms.
                if (bufferingTimeoutMs > 0L) newSession.bufferingTimeoutMs = bufferingTimeoutMs
                newSession.listener = sessionListener
                session = newSession
                player.addListener(PlaybackListener(newSession))
                playerCreatedListener?.onPlayerCreated(player)
            }
        }
    }

    /** Ends the test from outside; returns once the measurement has gone to the listener. */
    fun stop() {
        val stopped = CountDownLatch(1)
        // If the post fails because the thread has already quit, there is nothing to wait for.
        // Otherwise the caller blocks until finishTest has run, so stop must not be called on the
        // player's thread.
        if (handler.post { try { finishTest() } finally { stopped.countDown() } }) stopped.await()
    }

    fun onVideoInfo(info: VideoInfo?) {
        videoInfo = info
        // A null reply leaves videoInfo null. The info timeout then logs as well, and host and ip
        // stay empty.
        if (info == null) addEvent("VIDEO_INFO_REQUEST_FAILED", null)
    }

    fun onTrafficUpdate(bytes: Long) {
        trafficRecorder.record(Event("TRAFFIC", arrayOf(AnalyticsEvent.Parameter(bytes, "BYTES")),
            SystemClock.uptimeMillis() - testStartUptime))
    }

    fun onNetworkEvent(name: String, phoneStateInfo: PhoneStateInfo?) {
        addEvent(name, arrayListOf(AnalyticsEvent.Parameter(phoneStateInfo?.networkType() ?: "", "NETWORK_TYPE")))
    }

    override fun onIdle() {
        // The session stops the player once the test length has played.
        if (!finished.get() && (session?.videoStartTime ?: 0L) > 0L) {
            completed = true
            finishTest()
        }
    }

    // Buffering and readiness are measured by the session.
    override fun onBuffering() {}

    override fun onReady() {}

    override fun onVideoFinished(info: media.VideoPlayer.PlaybackInfo) {
        if (finished.get()) return
        onPlaybackEvent(info)
        completed = true
        measurementListener?.onPlaybackEnded()
        finishTest()
    }

    override fun onPlaybackEvent(info: media.VideoPlayer.PlaybackInfo) {
        if (info.startupDelayMs >= 0L) startupDelayMs = info.startupDelayMs
    }

    override fun onPlayerError(error: PlaybackException) {
        // Logs the player's message, or an empty string if it has none, before fail adds its ERROR
        // event.
        addEvent("PLAYER_ERROR", arrayListOf(AnalyticsEvent.Parameter(error.message ?: "", "MESSAGE")))
        fail("PLAYER_ERROR")
    }

    private fun fail(error: String) {
        // Errors that arrive after the end are dropped, so only the first failure is reported.
        if (finished.get()) return
        reportError(error)
        finishTest()
    }

    /** Stops the watchers and the player and reports the measurement, once. */
    fun finishTest() {
        // compareAndSet lets only the first caller through when a timeout, an error, the video's
        // end and stop race each other.
        if (!finished.compareAndSet(false, true)) return
        // Taken before teardown, so the time spent stopping the player is not counted in
        // testDuration or playingTime.
        val end = SystemClock.uptimeMillis()
        // Drops pending timeout checks and other posted work, so none of it runs after the end.
        handler.removeCallbacksAndMessages(null)
        progressThread?.interrupt()
        trafficStatsMonitor?.stop()
        connectivityWatcher?.stop()
        networkStateDetector.stop()
        val player = exoVideoPlayer?.player
        // Read before the player is stopped; it is the fallback for bytesDownloaded.
        val loadedBytes = player?.totalBytesLoaded ?: 0L
        val currentSession = session
        exoVideoPlayer?.stop()
        currentSession?.release()

        val info = VideoMeasurementInfo()
        val config = if (::videoTestConfig.isInitialized) videoTestConfig else null
        info.platform = platform
        info.resource = config?.resource ?: ""
        info.requestedQuality = config?.quality
        // Counts as live when the requested quality contains LIVE in any case, e.g. hd_live.
        info.isLive = config?.quality?.uppercase(Locale.US)?.contains("LIVE") == true
        info.completed = completed
        info.testDuration = if (testStartUptime > 0L) end - testStartUptime else 0L
        info.events = eventRecorder.toJson()
        info.trafficEvents = trafficRecorder.toJson()
        val monitoredBytes = trafficStatsMonitor?.bytes ?: -1L
        // The traffic monitor's count is used when it is non-negative. With no monitor the count
        // is -1 and the player's loaded bytes are used, so -1 and 2048000 give 2048000.
        info.bytesDownloaded = if (monitoredBytes >= 0L) monitoredBytes else loadedBytes
        @Suppress("DEPRECATION")
        info.`interface` = connectionChecker.connectivityManager?.activeNetworkInfo?.typeName
        info.networkType = phoneStateInfo?.networkType() ?: ""
        val metrics = context.resources.displayMetrics
        info.screenInfo = "${metrics.widthPixels}x${metrics.heightPixels}@${metrics.densityDpi}"
        videoInfo?.let {
            info.host = it.host
            info.ip = it.ip
            info.mime = it.mime
            info.connectionSetupTime = it.connectionSetupTime
            info.firstByteTime = it.firstByteTime
        }
        if (currentSession != null) {
            // Left at -1 when the session never initialised.
            if (currentSession.initialised) info.initialisationTime = currentSession.initialisationDuration
            info.bufferingTime = currentSession.totalBufferingDuration
            info.bufferingUpdatesEvents = currentSession.eventRecorder.toJson()
            if (currentSession.videoStartTime > 0L) {
                // The time from video start to the end, minus all buffering. For example, a start
                // at 5000, an end at 65000 and 3000 ms of buffering give 57000 ms.
                val played = end - currentSession.videoStartTime - currentSession.totalBufferingDuration
                info.playingTime = played.toDouble()
                info.playbackPosition = played
            }
            // Start-up delay and stall time are converted from ms to seconds, so 1500 ms gives
            // 1.5. Bitrate ratio and dropped frames are fixed at -1, and quality switches at 0.
            info.playbackStats = VideoMeasurementInfo.PlaybackStats(
                if (startupDelayMs >= 0L) startupDelayMs / 1000.0 else -1.0,
                -1.0,
                currentSession.totalBufferingDuration / 1000.0,
                currentSession.bufferingCount,
                -1,
                0
            )
        }
        // The listener runs on whichever thread called finishTest. The player's thread is then
        // asked to quit once its pending queue drains.
        measurementListener?.onMeasurementComplete(info)
        handlerThread.quitSafely()
    }
}
