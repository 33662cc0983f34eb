/*
 * Holds the dependencies needed to build video players, keeping each constructor argument as a
 * read-only property; it creates nothing itself. exoPlayerVersionChecker has the type that
 * ExoVideoPlayer uses for its listener and media-source choices.
 */
package app.videoplayer

import android.app.Application
import android.content.Context
import app.storage.DateTimeRepository
import events.EventRecorderFactory
import diagnostics.IpHostDetector
import core.ResultConverter
import config.DataUsageLimitsMapper
import listeners.PlayerVideoEventListenerFactory
import java.util.concurrent.Executor

class VideoPlayerFactory(
        context: Application,
        val dateTimeRepository: DateTimeRepository,
        val eventRecorderFactory: EventRecorderFactory,
        val reflectionMapper: ResultConverter,
        ipHostDetector: IpHostDetector,
        val executor: Executor,
        val playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
        val exoPlayerVersionChecker: DataUsageLimitsMapper
) {
    /**
     * The Application is stored typed as a plain Context.
     */
    val context: Context = context
    val ipHostDetector: IpHostDetector = ipHostDetector
}
