/*
 * Wraps an ExoPlayer as a VideoPlayer that loads one video from a URL, muted and paused, and
 * reports playback events to the base class listener. prepare stores the source id and builds a
 * progressive media source. It then creates the player on the timer handler's looper and attaches
 * listeners chosen by two flags of exoPlayerVersionChecker. stop halts playback and reports the
 * finish. release then detaches listeners under the same flags and clears player and mediaSource,
 * so both flags must answer the same way at attach and detach time.
 */
package app.videoplayer

import app.device.DefaultAllocator
import app.device.DefaultBandwidthMeter
import app.device.DefaultDataSourceFactory
import app.device.DefaultLoadErrorHandlingPolicy
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import b2.h_2
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerImpl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.Player
import app.storage.DateTimeRepository
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import media.VideoPlayer
import media.VideoResource
import events.EventRecorder
import java.util.concurrent.Executor
import listeners.PlayerVideoEventListenerFactory
import config.DataUsageLimitsMapper
import diagnostics.IpHostDetector
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.util.Assertions

@Suppress("TooManyFunctions")
class ExoVideoPlayer(
    val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventRecorder,
    val timerHandler: Handler,
    ipHostDetector: IpHostDetector,
    executor: Executor,
    playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
    val exoPlayerVersionChecker: DataUsageLimitsMapper
) : VideoPlayer<ExoPlayer>(
    dateTimeRepository, eventRecorder, timerHandler, ipHostDetector, executor
) {
    /**
     * Attached only when usesLegacyPlayerApi() is true; release() removes it under the same test.
     */
    val eventListener = ExoPlayerEventListener()
    /**
     * Attached only when supportsVideoListener() is false, in which case it turns playback states
     * into listener callbacks.
     */
    val playerListener = PlayerEventListener(this)
    /**
     * It is cast to Player.Listener or VideoListener depending on the flags, so the object the
     * factory returns must implement whichever interface the active branch casts to, or the cast
     * throws ClassCastException.
     */
    val videoListener = playerVideoEventListenerFactory.create(
        FirstFrameCallback(
            this
        )
    )

    var mediaSource: MediaSource? = null
    var player: ExoPlayerImpl? = null

    companion object {
        /**
         * When a looper is given, it becomes the thread on which the player calls its listeners;
         * with null the builder's default is kept.
         */
        fun createPlayer(context: Context, looper: Looper?): ExoPlayerImpl {
            val allocator = DefaultAllocator()
            val exoPlayerBuilder = ExoPlayer.Builder(context)
            exoPlayerBuilder.setLoadControl(DefaultLoadControl(allocator, 50000, 50000, 2500, 5000))

            if (looper != null)
                exoPlayerBuilder.setLooper(looper)

            // Marks the builder as used before the player is created from it
            Assertions.checkState(!exoPlayerBuilder.buildCalled)
            exoPlayerBuilder.buildCalled = true
            return ExoPlayerImpl(exoPlayerBuilder, null)
        }
    }

    /**
     * Order matters: mediaSource must be assigned before initPlayer(), which only hands it to the
     * player when it is non-null and then calls the player's prepare().
     */
    fun prepare(videoResource: VideoResource) {
        sourceId = videoResource.id
        mediaSource = buildStreamSource(context, Uri.parse(videoResource.url))
        initPlayer()
    }

    private fun initPlayer() {
        // Using timerHandler's looper makes player callbacks run on the same thread as that
        // handler's posted tasks.
        player = createPlayer(context, timerHandler.looper).apply {
            if (exoPlayerVersionChecker.usesLegacyPlayerApi()) {
                addListener(eventListener)
            } else {
                listeners.add(videoListener as Player.Listener)
            }

            if (exoPlayerVersionChecker.supportsVideoListener()) {
                addVideoListener(videoListener as VideoListener)
            } else {
                addListener(playerListener)
            }

            // Starts muted and paused, so prepare() begins loading but nothing plays until
            // playWhenReady becomes true.
            setVolume(0.0f)
            playWhenReady = false
            mediaSource?.let { setMediaSource(it) }
            prepare()
        }
    }

    /**
     * With a null player, both player calls are skipped, but the finish event, both listener
     * callbacks and release() still run; each callback gets its own getPlaybackInfo() result.
     */
    override fun stop() {
        player?.let {
            it.y()
            it.stop(false)
        }
        VideoPlayer.logEvent(this, "VIDEO_FINISHED")

        val videoPlayback = getPlaybackInfo()
        listener?.onVideoFinished(videoPlayback)

        val playbackInfo = getPlaybackInfo()
        listener?.onPlaybackEvent(playbackInfo)

        release()
    }

    /**
     * Uses the same two flag checks as initPlayer() to pick listeners; clearing both fields means
     * a later prepare() builds a fresh source and player.
     */
    fun release() {
        player?.release()

        if (exoPlayerVersionChecker.usesLegacyPlayerApi()) {
            player?.removeListener(eventListener)
        } else {
            player?.removeListener(videoListener as Player.Listener)
        }

        if (exoPlayerVersionChecker.supportsVideoListener()) {
            player?.removeVideoListener(videoListener as VideoListener)
        } else {
            player?.removeListener(playerListener)
        }


        player = null
        mediaSource = null
    }

    @Suppress("DEPRECATION")
    fun buildStreamSource(context: Context, videoUri: Uri): MediaSource {
        val userAgent = Util.getUserAgent(context, "example-sdk")
        val extractorsFactory = DefaultExtractorsFactory()
        val bandwidthMeter = DefaultBandwidthMeter()
        val mediaDataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)

        return if (exoPlayerVersionChecker.usesLegacyPlayerApi()) {
            val progressiveMediaSourceFactory =
                ProgressiveMediaSource.Factory(mediaDataSourceFactory)
            progressiveMediaSourceFactory.setExtractorsFactory(extractorsFactory)

            progressiveMediaSourceFactory.createMediaSource(videoUri)
        } else {
            val extractorFactory = h_2(extractorsFactory)
            val drmLock = Any()
            val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
            // For a plain URL, MediaItem.fromUri sets a local configuration with no DRM
            // configuration, so drmConfiguration is null and DRM_UNSUPPORTED is chosen.
            val mediaItem = MediaItem.fromUri(videoUri)
            // The double bang throws if the media item's localConfiguration is null.
            val drmConfiguration = mediaItem.localConfiguration!!.drmConfiguration

            // Resolve the DRM session manager for the media item
            val drmSessionManager: DrmSessionManager =
                if (drmConfiguration != null && Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    synchronized(drmLock) {
                        var sessionManager: DefaultDrmSessionManager? = null
                        if (!Util.areEqual(drmConfiguration, null)) {
                            sessionManager = DefaultDrmSessionManagerProvider.createManager(drmConfiguration)
                        }
                        sessionManager!!
                    }
                } else {
                    // Chosen when the item has no DRM configuration or the device is below API
                    // level 18 (JELLY_BEAN_MR2).
                    DrmSessionManager.DRM_UNSUPPORTED
                }

            ProgressiveMediaSource(
                mediaItem,
                mediaDataSourceFactory,
                extractorFactory,
                drmSessionManager,
                loadErrorHandlingPolicy,
                1048576
            )
        }
    }
}
