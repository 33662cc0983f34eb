package eventlogging

import analytics.EventBundleLogger
import android.os.Bundle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Logs through [logger] and waits, at most [TIMEOUT] [timeUnit]s, until the connector hands the
 * logged "_ae" event back (as receiver, logEvent(bundle, name)), so the event is out before the
 * caller goes on.
 */
class BlockingEventLogger(
    private val logger: EventBundleLogger,
    private val timeUnit: TimeUnit
) : EventLogger, analytics.EventLogger {

    private val lock = Any()

    @Volatile
    private var latch: CountDownLatch? = null

    override fun logEvent(bundle: Bundle) {
        synchronized(lock) {
            val waiting = CountDownLatch(1)
            latch = waiting
            logger.logEvent(bundle)
            try {
                waiting.await(TIMEOUT, timeUnit)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            latch = null
        }
    }

    override fun logEvent(bundle: Bundle, name: String) {
        if (name == LOGGED_EVENT) latch?.countDown()
    }

    companion object {
        const val TIMEOUT = 500L
        const val LOGGED_EVENT = "_ae"
    }
}
