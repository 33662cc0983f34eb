/*
 * Singleton that builds shared services on first request and caches them in public nullable
 * fields; each accessor returns the cached value or creates and stores one.
 */
package device.info

import binders.BinderFactory
import crashreports.AppCrashReporter
import reporting.CrashReporter
import resourcemappers.VideoResourceMapper
import testmappers.VideoTestDataMapper
import videoplayback.PlaybackMonitor
import videotest.VideoTestHandler
import videotest.VideoTestManager

/**
 * Central point of instantiation and dependency injection.
 */
object ServiceLocatorImpl : ServiceLocator() {
    /**
     * A value assigned here before first access is returned instead of a newly built one.
     */
    @JvmField
    var _binderFactory: BinderFactory? = null
    @JvmField
    var _videoTestManager: VideoTestManager? = null
    @JvmField
    var _videoTestHandler: VideoTestHandler? = null
    @JvmField
    var _playbackMonitor: PlaybackMonitor? = null
    @JvmField
    var _crashReporter: AppCrashReporter? = null
    @JvmField
    var _videoResourceMapper: VideoResourceMapper? = null
    @JvmField
    var _videoTestDataMapper: VideoTestDataMapper? = null

    /**
     * Building the factory also fills either empty mapper field, so those mappers are then shared
     * with later callers.
     */
    fun binderFactory(): BinderFactory = _binderFactory ?: BinderFactory(
        dateTimeRepository(),
        _videoTestDataMapper ?: VideoTestDataMapper().also { _videoTestDataMapper = it },
        _videoResourceMapper ?: VideoResourceMapper().also { _videoResourceMapper = it }
    ).also { _binderFactory = it }

    /**
     * Synchronized on the singleton, so concurrent first calls create a single AppCrashReporter.
     */
    @Synchronized
    override fun crashReporter(): CrashReporter =
        _crashReporter ?: AppCrashReporter(context(), startupInfoFactory()).also { _crashReporter = it }

}
