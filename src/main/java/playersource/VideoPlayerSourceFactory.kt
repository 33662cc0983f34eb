package playersource

import android.app.Application
import config.DataUsageLimitsMapper
import core.ResultConverter
import events.EventRecorderFactory
import listeners.PlayerVideoEventListenerFactory
import repository.DateTimeRepository
import upload.HostDetector
import java.util.concurrent.ExecutorService

/** What the headless player builds its sources from. */
class VideoPlayerSourceFactory(
    val application: Application,
    val dateTimeRepository: DateTimeRepository,
    val hostDetector: EventRecorderFactory,
    val reflectionMapper: ResultConverter,
    val ipHostDetector: HostDetector,
    val executor: ExecutorService,
    val playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
    val mappingUtils: DataUsageLimitsMapper,
)
