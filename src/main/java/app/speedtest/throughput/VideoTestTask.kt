/*
 * Runs one video streaming measurement on a player and turns its outcome into a completed or
 * failed task result. start picks a configured video entry by weight and maps its provider to a
 * platform. It then builds URL resolvers and a VideoSession and resolves a playable URL. From
 * there it either reports an error at once, or starts progress, traffic and connectivity monitors,
 * schedules timeouts and loads the video. The calling thread then waits on a one-shot latch,
 * released by the measurement listener or by onTaskFinished. finishTestResult is guarded so at
 * most one report, result or error, comes out of whichever path arrives first; result and
 * errorMessage are the state shared between the player callbacks and that report.
 */
package app.speedtest.throughput

import android.os.AsyncTask
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import app.callbacks.BaseTask
import model.ApiSecret
import app.device.DeviceInfoCache
import app.events.ExoPlayerEventListenerFactory
import app.usage.JobIdFactory
import app.network.NetworkDependencies
import phonestate.PhoneStateInfo
import app.results.VideoTestResult
import app.speedtest.SpeedTestRunner
import app.storage.DateTimeRepository
import app.storage.MessageStore
import app.streams.StreamUtils
import app.streams.TwitchChecker
import config.DataUsageLimitsMapper
import app.support.UnescapingUrlFormatter
import app.support.YoutubeChecker
import listeners.PlayerVideoEventListenerFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import device.info.DeviceSdk
import media.player.DefaultHttpDataSourceFactoryProvider
import media.player.StreamType
import video.checker.FacebookChecker
import video.config.VideoTestConfig
import video.facebook.FacebookSource
import video.live.LiveSource
import video.live.VideoTestInfo
import video.measurement.BaseVideoPlayer
import video.measurement.BaseVideoPlayer.VideoPlayerListener
import video.measurement.EmptyUrlSource
import video.measurement.PlayerEvent
import video.measurement.UrlSource
import video.measurement.VideoGlobalTimeout
import video.measurement.VideoInfoCallback
import video.measurement.VideoMeasurementInfo
import video.measurement.VideoMeasurementListener
import video.measurement.VideoMeasurementResult
import video.measurement.VideoPlaybackRunnable
import video.measurement.VideoPlayer
import video.measurement.VideoStateCallback
import video.measurement.VideoTrafficCallback
import video.measurement.VideoUpdateCallback
import video.session.VideoSession
import video.traffic.TrafficStatsCounter
import video.traffic.TrafficStatsMonitor
import video.traffic.TrafficStatsRunnable
import video.traffic.VideoInfoRequestTask
import video.youtube.ResultFormatterYt
import video.youtube.YoutubeSource
import video.youtube.YoutubeSourceAlt
import video.youtube.YoutubeSourceRunner
import java.io.IOException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import org.json.JSONException

/**
 * Runs one video playback measurement with a randomly weighted provider and resource. start
 * blocks until the measurement completes or the task is finished, then reports a result or a
 * failure.
 */
internal class VideoTestTask(private val testFactory: NetworkDependencies, private val urlFormatter: UnescapingUrlFormatter, private val dateTimeRepository: DateTimeRepository, private val sharedJobDataRepository: MessageStore, jobIdFactory: JobIdFactory, private val deviceSdk: DeviceSdk, private val phoneStateInfo: PhoneStateInfo?,
                                                                        private val exoPlayerVersionChecker: DataUsageLimitsMapper, private val exoPlayerVideoListenerFactory: PlayerVideoEventListenerFactory, private val exoPlayerEventListenerFactory: ExoPlayerEventListenerFactory,
                                                                        private val defaultHttpDataSourceFactoryProvider: DefaultHttpDataSourceFactoryProvider, private val remoteUrlResponseMapper: StreamUtils, private val liveVideoCheckerFactory: DeviceInfoCache, private val apiSecret: ApiSecret?) : BaseTask(jobIdFactory), VideoPlayerListener {

    /**
     * Connects the player back to this task. Completion fills result and releases the latch,
     * errors set the message reported if no result arrives, and progress is forwarded to the task
     * listener.
     */
    private val measurementListener: VideoMeasurementListener = object : VideoMeasurementListener {
        override fun onMeasurementComplete(videoMeasurementInfo: VideoMeasurementInfo) {
            // Field-by-field copy into the type that finishTestResult reads; a new measurement
            // field must be added here and in the Completed constructor there, or it is dropped
            // from the report.
            val measurementResult = VideoMeasurementResult()
            measurementResult.videoLength = videoMeasurementInfo.videoLength
            measurementResult.initialisationTime = videoMeasurementInfo.initialisationTime
            measurementResult.bufferingTime = videoMeasurementInfo.bufferingTime
            measurementResult.events = videoMeasurementInfo.events
            measurementResult.trafficEvents = videoMeasurementInfo.trafficEvents
            measurementResult.bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents
            measurementResult.completed = videoMeasurementInfo.completed
            measurementResult.playingTime = videoMeasurementInfo.playingTime
            measurementResult.seekingTime = videoMeasurementInfo.seekingTime
            measurementResult.bytesDownloaded = videoMeasurementInfo.bytesDownloaded
            measurementResult.testDuration = videoMeasurementInfo.testDuration
            measurementResult.platform = videoMeasurementInfo.platform
            measurementResult.resource = videoMeasurementInfo.resource
            measurementResult.`interface` = videoMeasurementInfo.`interface`
            measurementResult.ip = videoMeasurementInfo.ip
            measurementResult.host = videoMeasurementInfo.host
            measurementResult.connectionSetupTime = videoMeasurementInfo.connectionSetupTime
            measurementResult.firstByteTime = videoMeasurementInfo.firstByteTime
            measurementResult.mime = videoMeasurementInfo.mime
            measurementResult.videoWidth = videoMeasurementInfo.videoWidth
            measurementResult.videoHeight = videoMeasurementInfo.videoHeight
            measurementResult.codec = videoMeasurementInfo.codec
            measurementResult.videoBitrate = videoMeasurementInfo.videoBitrate
            measurementResult.frameRate = videoMeasurementInfo.frameRate
            measurementResult.screenInfo = videoMeasurementInfo.screenInfo
            // Stats may be absent; the six stall and quality fields then keep whatever defaults
            // VideoMeasurementResult gives them.
            val playbackStats = videoMeasurementInfo.playbackStats
            if (playbackStats != null) {
                measurementResult.startupDelay = playbackStats.startupDelay
                measurementResult.bitrateRatio = playbackStats.bitrateRatio
                measurementResult.stallDuration = playbackStats.stallDuration
                measurementResult.stallCount = playbackStats.stallCount
                measurementResult.droppedFrames = playbackStats.droppedFrames
                measurementResult.qualitySwitches = playbackStats.qualitySwitches
            }
            measurementResult.networkType = videoMeasurementInfo.networkType
            measurementResult.playbackPosition = videoMeasurementInfo.playbackPosition
            measurementResult.isLive = videoMeasurementInfo.isLive
            measurementResult.requestedQuality = videoMeasurementInfo.requestedQuality
            // result is assigned before the latch is counted down, so the thread returning from
            // await() in start sees it.
            result = measurementResult
            testCompletionLatch.countDown()
        }

        // Only records the message and does not release the latch, so an error alone leaves start
        // waiting until completion or onTaskFinished. If several errors arrive, the last one is
        // the one reported.
        override fun onError(error: String) {
            errorMessage = error
        }

        override fun onProgress(progress: Long) {

            // Progress arriving after the task has stopped running is dropped.
            if (!isRunning) return
            if (listener != null) {

                // Each update carries this task's elapsed and start times plus the session's test
                // length, or 0 while session is still null.
                listener?.onProgress(
                    testType, VideoTestResult.Progress(
                        elapsedTimeMs(),
                        startTimeMs,
                        taskName,
                        TaskType.VIDEO.name,
                        throughputDownloadName,
                        System.currentTimeMillis(),
                        progress,
                        session?.testLength ?: 0L
                    )
                )
            }
        }

        // The playback lifecycle callbacks do nothing here; this task acts only on completion,
        // errors and progress.
        override fun onBufferingStart() {

        }

        override fun onBufferingEnd() {

        }

        override fun onPlaybackStarted() {

        }

        override fun onSeekStart() {

        }

        override fun onSeekEnd() {

        }

        override fun onPlaybackEnded() {

        }

        override fun onCustomEvent(event: PlayerEvent?) {
        }

        override fun onTestStarted() {

        }

    }

    /**
     * Released once, either by onMeasurementComplete or by onTaskFinished. start blocks on it,
     * so a test that neither completes nor is finished keeps the calling thread waiting.
     */
    private val testCompletionLatch = CountDownLatch(1)
    /**
     * Written by onMeasurementComplete before the latch is released and read by finishTestResult,
     * where null means the test is reported as failed.
     */
    private var result: VideoMeasurementResult? = null
    /**
     * Flipped by the first finishTestResult call; every later call returns without reporting.
     */
    private val resultReported = java.util.concurrent.atomic.AtomicBoolean(false)
    /**
     * Sent to onError when no result exists; it stays "unknown" if the player never called
     * onError.
     */
    private var errorMessage: String = "unknown"
    /**
     * Assigned in start; until then onTaskFinished has no player to stop and progress reports a
     * length of 0.
     */
    private var session: VideoSession? = null
    /**
     * The VIDEO name is used both as the result type and as typeName().
     */
    private val testType = TaskType.VIDEO.name

    /**
     * Builds and launches the measurement, then blocks the calling thread on testCompletionLatch.
     * After release it marks the task completed and calls finishTestResult, which reports the
     * result or, when none was captured, the error and a failure. Early failures (a missing stream
     * library, an invalid URL, no connection) go to the player through reportError and finishTest
     * instead of starting playback, and start still waits on the latch afterwards.
     */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun start(
        taskId: Long,
        taskName: String,
        dataEndpoint: String,
        isManual: Boolean
    ) {

        super.start(taskId, taskName, dataEndpoint, isManual)

        val videoConfig = taskConfig().settings.videoConfig
        val serviceStateDetectorFactory = testFactory.serviceStateDetectorFactory
        val backgroundDependency = testFactory.telephonyManager


        val backgroundConfig = taskConfig().settings.backgroundConfig
        val serviceStateDetector = serviceStateDetectorFactory.create(backgroundDependency, backgroundConfig.detectionDelay, backgroundConfig.detectionTimeout)
        val player = VideoPlayer(testFactory.context, serviceStateDetector, testFactory.connectionChecker, deviceSdk, phoneStateInfo, exoPlayerVersionChecker, exoPlayerVideoListenerFactory, exoPlayerEventListenerFactory, defaultHttpDataSourceFactoryProvider, dateTimeRepository)


        // Weighted random selection of a video config item
        val list = videoConfig.items
        // r is uniform in 1..100, and the first item whose cumulative band (total, total + weight]
        // contains r is chosen. With weights 30 and 70, r = 30 picks item 0 (0 < 30 <= 30) and r =
        // 31 picks item 1 (30 < 31 <= 100), so the weights act as shares of 100.
        val r = (Random().nextInt(100) + 1)
        var total = 0
        var index = -1
        val count = list.size
        for (i in 0 until count) {
            val weight = list[i].weight
            if (r > total && r <= total + weight) {
                index = i
                break
            }
            total += weight
        }
        val entry = list[index]
        // Combines the chosen entry's weight, provider, resource and quality with the timeouts and
        // resolver settings shared by every entry in videoConfig.
        val config = VideoTestConfig(
            entry.weight,
            entry.provider,
            entry.resource,
            entry.quality,
            videoConfig.testLength,
            videoConfig.globalTimeout,
            videoConfig.initialisationTimeout,
            videoConfig.bufferingTimeout,
            videoConfig.seekingTimeout,
            videoConfig.videoInfoRequestTimeout,
            videoConfig.adaptiveStreaming,
            videoConfig.urlResolverType
        )

        // Matched by substring after uppercasing, in this order, so the first listed name found
        // wins. A provider such as "youtube-live" gives YOUTUBE, and one containing none of these
        // names gives UNKNOWN.
        val platformName =
            when {
                entry.provider.uppercase(Locale.US).contains("YOUTUBE") -> "YOUTUBE"
                entry.provider.uppercase(Locale.US).contains("FACEBOOK") -> "FACEBOOK"
                entry.provider.uppercase(Locale.US).contains("NETFLIX") -> "NETFLIX"
                entry.provider.uppercase(Locale.US).contains("RALTATIA") -> "RALTATIA"
                entry.provider.uppercase(Locale.US).contains("CLOUDFRONT") -> "CLOUDFRONT"
                entry.provider.uppercase(Locale.US).contains("CLOUDFLARE") -> "CLOUDFLARE"
                entry.provider.uppercase(Locale.US).contains("GOOGLECLOUD") -> "GOOGLECLOUD"
                entry.provider.uppercase(Locale.US).contains("AKAMAI") -> "AKAMAI"
                entry.provider.uppercase(Locale.US).contains("TWITCH") -> "TWITCH"
                else -> "UNKNOWN"
            }

        // Only YOUTUBE, TWITCH and FACEBOOK get a URL format; every other platform gets null.
        val platformUrlFormat = when (platformName) {
            "YOUTUBE" -> {
                videoConfig.urlFormat
            }
            "TWITCH" -> "%s"

            "FACEBOOK" -> "https://www.facebook.com/facebook/videos/%s"
            else -> null
        }



        // Only YouTube and Facebook get a resolver. For YouTube, urlResolverType 4 selects
        // YoutubeSourceRunner with a ResultFormatterYt built from resultFormat and a
        // SpeedTestRunner over runnerScript. Type 5 selects YoutubeSourceAlt with resolverConfig,
        // and any other value selects YoutubeSource. Every type except 4 uses a new
        // UnescapingUrlFormatter.
        val platformUrlResolver =
            if (platformName == "YOUTUBE") {
                val formatter = if (videoConfig.urlResolverType != 4) UnescapingUrlFormatter() else ResultFormatterYt(videoConfig.resultFormat)
                if (videoConfig.urlResolverType == 4) {
                    YoutubeSourceRunner(
                        testFactory.videoSourceFactory.connectionChecker,
                        testFactory.videoSourceFactory.httpClient,
                        entry.quality,
                        formatter,
                        SpeedTestRunner(videoConfig.runnerScript),
                        videoConfig.resolverParameter
                    )
                } else if (videoConfig.urlResolverType == 5) {
                    YoutubeSourceAlt(
                        testFactory.videoSourceFactory.connectionChecker,
                        testFactory.videoSourceFactory.httpClient,
                        entry.quality,
                        formatter,
                        videoConfig.resolverConfig
                    )
                } else {
                    YoutubeSource(
                        testFactory.videoSourceFactory.connectionChecker,
                        testFactory.videoSourceFactory.httpClient,
                        entry.quality,
                        formatter)

                }
            } else if (platformName == "FACEBOOK") {
                FacebookSource(
                    testFactory.videoSourceFactory.connectionChecker,
                    testFactory.videoSourceFactory.httpClient,
                    entry.quality)
            } else if (platformName == "NETFLIX") {
                // NETFLIX and all remaining platforms get no resolver, so their URL can only come
                // from the live source or the raw resource.
                null

            } else {
                null
            }

        // Holds the normalised platform name chosen above, not the raw provider string, so the
        // checks below compare against those fixed names.
        val streamInfo = VideoTestInfo(platformName, entry.quality, entry.resource)
        // Live checkers exist for YouTube, Twitch and Facebook; only the Facebook one takes the
        // network client and connection details fetcher from the cache.
        val liveChecker = if (liveVideoCheckerFactory != null) {
            when (streamInfo.platform) {
                "YOUTUBE" -> YoutubeChecker()
                "TWITCH" -> TwitchChecker()
                "FACEBOOK" ->
                    FacebookChecker(
                        liveVideoCheckerFactory.networkClient, liveVideoCheckerFactory.connectionDetailsFetcher)
                else -> null
            }
        } else null

        // Live and adaptive streams of the supported platforms get a live source
        val liveSource =
            if ((streamInfo.platform == "TWITCH" || streamInfo.platform == "YOUTUBE" || streamInfo.platform == "FACEBOOK") && (streamInfo.quality.contains("ADAPTIVE") || streamInfo.quality.contains(
                    "LIVE"
                ))
            ) {
                // The quality test is case-sensitive: "ADAPTIVE_720" qualifies, but "live" does
                // not.
                LiveSource(
                    testFactory.videoSourceFactory.connectionChecker,
                    testFactory.videoSourceFactory.httpClient,
                    remoteUrlResponseMapper,
                    streamInfo,
                    videoConfig.liveVideoUrl,
                    liveChecker,
                    apiSecret
                )
            } else {
                null
            }


        player.testLength = videoConfig.testLength
        player.videoTestConfig = config
        // The four buffer values are passed in the order min buffer, max buffer, buffer for
        // playback, buffer for playback after rebuffer.
        player.loadControlBuffers = intArrayOf(videoConfig.minBufferMs, videoConfig.maxBufferMs, videoConfig.bufferForPlaybackMs, videoConfig.bufferForPlaybackAfterRebufferMs)
        player.playbackSettings = videoConfig.playbackSettings
        player.platform = platformName
        player.playerApi = "EXO-PLAYER-API"

        val videoSession = VideoSession(player, platformName, entry.resource, platformUrlFormat, platformUrlResolver, videoConfig.testLength, liveSource)


        // Stored so onTaskFinished and onProgress can reach the player and test length. The next
        // line also registers this task for onPlayerCreated, which does nothing.
        session = videoSession

        (session?.player as? VideoPlayer)?.playerCreatedListener = this

        val video = videoSession.player
        val urlResolver = videoSession.urlResolver
        // A null format becomes empty, so neither resolver branch below is taken and the resource
        // string itself is used as the URL.
        val urlFormat = videoSession.urlFormat ?: ""
        val liveUrlResolver = videoSession.liveUrlResolver
        val resource = videoSession.resource
        val urlResolverType = videoConfig.urlResolverType
        val platform = videoSession.platform
        // The live resolver comes first, used when the format is non-blank and BaseVideoPlayer
        // reports remote resolution for this resolver type and platform. Otherwise the regular
        // resolver is used when the format is non-blank; otherwise the resource is the URL. A null
        // from either resolver becomes an EmptyUrlSource, which then meets the isValid check
        // below.
        val urlSource = if (liveUrlResolver != null && urlFormat.isNotBlank() && BaseVideoPlayer.isUrlResolvedRemotely(urlResolverType, platform)) {
            liveUrlResolver.resolve(resource, urlFormat) ?: EmptyUrlSource()
        } else if (urlResolver != null && urlFormat.isNotBlank()) {
            urlResolver.resolve(resource, urlFormat) ?: EmptyUrlSource()
        } else {
            UrlSource(videoSession.resource)
        }

        video.measurementListener = measurementListener
        video.finished.set(false)
        // The stream type is detected before any playback setup, so an unusable type can end the
        // test before threads and timeouts are started.
        val streamType = video.detectStreamType(urlSource)
        // The DASH and HLS extensions may be missing from the build
        val isStreamPlayerLoaded = if (streamType != null) {
            when (streamType) {
                StreamType.HLS -> {
                    try {
                        // Reading a static field forces the HLS class to load. If the extension is
                        // absent, the JVM throws a LinkageError such as NoClassDefFoundError,
                        // which is caught here as not loaded.
                        HlsMediaSource.METADATA_TYPE_ID3
                        true
                    } catch (e: LinkageError) {
                        false
                    }
                }
                StreamType.DASH -> {
                    try {
                        // Same class-loading probe for the DASH extension.
                        DashMediaSource.DEFAULT_MEDIA_ID
                        true
                    } catch (e: LinkageError) {
                        false
                    }
                }
                else -> true
            }
        } else {
            // An undetected stream type is treated as playable.
            true
        }

        // Each failure branch reports an error code and ends the player's test but does not touch
        // the latch. For example, an HLS stream without the extension reports
        // HLS_LIBRARY_UNAVAILABLE.
        if (!isStreamPlayerLoaded) {
            video.reportError(streamType!!.name + "_LIBRARY_UNAVAILABLE")
            video.finishTest()
        } else if (!urlSource.isValid()) {
            // The error code tells whether the invalid URL came from remote resolution or from
            // local resolution or the raw resource.
            if (BaseVideoPlayer.isUrlResolvedRemotely(video.videoTestConfig.urlResolverType, video.platform)) {
                video.reportError("EMPTY_URL_RESOLVED_REMOTELY")
                video.finishTest()
            } else {
                video.reportError("EMPTY_URL")
                video.finishTest()
            }
        } else {
            val connectionChecker = video.connectionChecker
            // Without network-state permission the device counts as disconnected and NO_CONNECTION
            // is reported, even when a network is up.
            val isConnected = if (connectionChecker.permissionChecker.hasNetworkStatePermission()) {
                val connectivityManager = connectionChecker.connectivityManager
                val activeNetworkInfo = if (connectionChecker.permissionChecker.hasNetworkStatePermission() && connectivityManager != null) {
                    connectivityManager.activeNetworkInfo
                } else {
                    null
                }
                activeNetworkInfo != null && activeNetworkInfo.isConnected
            } else {
                false
            }
            if (!isConnected) {
                video.reportError("NO_CONNECTION")
                video.finishTest()
            } else {
                // The URL and start uptime are recorded before onTestStarted; this task's listener
                // ignores that call.
                val urlValue = urlSource.url

                video.url = urlValue
                video.testStartUptime = SystemClock.uptimeMillis()
                video.measurementListener?.onTestStarted()

                val progressThread = video.progressThread
                // A new updater is started only when none exists or the previous one was
                // interrupted, which avoids two threads posting progress. The updater runs at
                // Thread.MAX_PRIORITY.
                if (progressThread == null || progressThread.isInterrupted) {
                    val newProgressThread = Thread(video.progressRunnable)
                    video.progressThread = newProgressThread
                    newProgressThread.priority = Thread.MAX_PRIORITY
                    newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                    newProgressThread.start()
                }

                // Video info is fetched on the shared AsyncTask thread pool, in parallel with
                // playback; its own timeout is scheduled below.
                VideoInfoRequestTask(VideoInfoCallback(video)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlValue)
                // The initialisation start is logged as an event and timestamped before the
                // initialisation timeout is scheduled.
                video.addEvent("START_INITIALISATION", null)
                video.initialisationStartUptime = SystemClock.uptimeMillis()
                video.onInitialisationStarted()

                // A global timeout of 0 or less skips both the VideoGlobalTimeout runnable on the
                // player's looper and the GLOBAL_TIMEOUT schedule. The phase timeouts below are
                // scheduled whatever their values.
                val globalTimeout = video.videoTestConfig.globalTimeout
                if (globalTimeout > 0L) {
                    video.globalTimeoutMs = globalTimeout

                    Handler(video.handlerThread.looper).post(VideoGlobalTimeout(video))
                    video.scheduleTimeout(globalTimeout.toInt(), "GLOBAL_TIMEOUT")
                }


                video.initialisationTimeoutMs = video.videoTestConfig.initialisationTimeout
                video.scheduleTimeout(
                    video.initialisationTimeoutMs.toInt(),
                    "INITIALISATION_TIMEOUT"
                )

                video.bufferingTimeoutMs = video.videoTestConfig.bufferingTimeout
                video.scheduleTimeout(
                    video.bufferingTimeoutMs.toInt(),
                    "BUFFERING_TIMEOUT"
                )

                // Unlike the other phases, the seeking timeout is scheduled without being copied
                // into a player field.
                video.scheduleTimeout(
                    video.videoTestConfig.seekingTimeout.toInt(),
                    "SEEKING_TIMEOUT"
                )

                video.videoInfoRequestTimeoutMs = video.videoTestConfig.videoInfoRequestTimeout
                video.scheduleTimeout(
                    video.videoInfoRequestTimeoutMs.toInt(),
                    "VIDEO_INFO_REQUEST_TIMEOUT"
                )


                // Playback is posted to the player's handler thread only after all timeouts are in
                // place.
                Handler(video.handlerThread.looper).post(VideoPlaybackRunnable(video))

                // Connectivity changes and telephony state go to callbacks bound to this player
                // and its phone state info.
                val connectivityWatcher = ContinuousNetworkDetector(video.connectionChecker, VideoTrafficCallback(video, video.phoneStateInfo))
                video.connectivityWatcher = connectivityWatcher
                connectivityWatcher.start()

                video.networkStateDetector.callback = VideoStateCallback(video, video.phoneStateInfo)
                video.networkStateDetector.start(video.telephonyManager)

                // Traffic counting uses the same guard as the progress updater: a thread is
                // created only when none exists or the existing one was interrupted.
                val trafficStatsMonitor = TrafficStatsMonitor(TrafficStatsCounter(), VideoUpdateCallback(video))
                video.trafficStatsMonitor = trafficStatsMonitor
                val trafficStatsThread = trafficStatsMonitor.thread
                if (trafficStatsThread == null || trafficStatsThread.isInterrupted) {
                    val newTrafficStatsThread = Thread(TrafficStatsRunnable(trafficStatsMonitor))
                    trafficStatsMonitor.thread = newTrafficStatsThread
                    newTrafficStatsThread.name = "TRAFFIC-STATS-THREAD"
                    newTrafficStatsThread.start()
                }

                // Loading starts last, after every monitor and timeout is running.
                video.loadVideo(urlSource)
            }
        }



        // If await is interrupted, the InterruptedException leaves start as declared, and neither
        // onTaskCompleted nor finishTestResult runs on this path.
        testCompletionLatch.await()
        super.onTaskCompleted(taskName, taskId)
        finishTestResult()

    }

    /**
     * Stops the player, then reports whatever is available: the result if completion already
     * arrived, otherwise the error and a failure. After that it notifies the base class and
     * releases start.
     */
    override fun onTaskFinished(taskName: String, taskId: Long) {
        session?.player?.stop()
        finishTestResult()
        super.onTaskFinished(taskName, taskId)
        // Counted down last, so the result or error has already been reported when start
        // returns from await().
        testCompletionLatch.countDown()
    }

    /**
     * With no result, sends errorMessage to onError and marks the task failed with jobId().
     * Otherwise it builds a Completed result, stores host and IP, then sends the result to
     * onResult.
     */
    fun finishTestResult() {
        // Reported once, whether onTaskFinished or start gets here first.
        if (!resultReported.compareAndSet(false, true)) return

        // Cleared so that callbacks the player sends through this field after reporting has begun
        // no longer reach this task.
        session?.player?.measurementListener = null

        val measurementResult = result
        if (measurementResult == null) {
            listener?.onError(testType, errorMessage)
            super.onTaskFailed(taskName, jobId())

        } else {

            // Read once so the Completed result and the host and IP updates share the same start
            // time.
            val startTime = startTimeMs
            // startupDelay and stallDuration are multiplied by 1000.0, so 0.25 becomes 250.0;
            // every other field passes through unchanged.
            val completedResult = VideoTestResult.Completed(
                elapsedTimeMs(),
                startTime,
                taskName,
                testType,
                throughputDownloadName,
                System.currentTimeMillis(),
                measurementResult.initialisationTime,
                measurementResult.bufferingTime,
                measurementResult.seekingTime,
                measurementResult.playingTime,
                measurementResult.testDuration,
                measurementResult.bytesDownloaded,
                measurementResult.events,
                measurementResult.trafficEvents,
                measurementResult.platform,
                measurementResult.`interface`,
                measurementResult.resource,
                measurementResult.videoLength,
                measurementResult.completed,
                measurementResult.requestedQuality,
                measurementResult.isLive,
                measurementResult.host,
                measurementResult.ip,
                measurementResult.connectionSetupTime,
                measurementResult.firstByteTime,
                measurementResult.mime,
                measurementResult.videoHeight,
                measurementResult.videoWidth,
                measurementResult.codec,
                measurementResult.videoBitrate,
                measurementResult.frameRate,
                measurementResult.startupDelay * 1000.0,
                measurementResult.bitrateRatio,
                measurementResult.stallDuration * 1000.0,
                measurementResult.stallCount,
                measurementResult.droppedFrames,
                measurementResult.qualitySwitches,
                measurementResult.bufferingUpdatesEvents,
                measurementResult.networkType,
                measurementResult.playbackPosition,
                measurementResult.screenInfo
            )

            // Host and IP are stored before onResult, so they are already in the MessageStore when
            // the listener receives the result.
            sharedJobDataRepository.updateHost(measurementResult.host, startTime)
            sharedJobDataRepository.updateIp(measurementResult.ip, startTime)

            listener?.onResult(testType, completedResult)
        }
    }

    /**
     * Required by VideoPlayerListener; the created player is not used by this task.
     */
    override fun onPlayerCreated(player: ExoPlayer) {
    }

    override fun typeName(): String {
        return testType
    }

}
