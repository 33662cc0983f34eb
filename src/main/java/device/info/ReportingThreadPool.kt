package device.info

import reporting.CrashReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Thread Pools that forward any captured exceptions into a [CrashReporter]
 */
class ReportingThreadPool(
    val reporter: CrashReporter
): ThreadPoolExecutor(
    0, Integer.MAX_VALUE, // at least 0, at max unlimited number of threads
    60L, TimeUnit.SECONDS, // keep idle threads for 60 seconds until they're destroyed
    SynchronousQueue() // tasks are passed directly to awaiting threads instead of internally queuing
) {

    /**
     * This runs on the worker thread after each task finishes.
     */
    override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)

        var e: Throwable? = throwable

        // runnable is always an instance of Future if ThreadPool.submit was used
        if (e == null && runnable is Future<*>) {
            // submit wraps tasks in a Future that captures their exception, so throwable arrives
            // null and the failure is read back through get.
            try {
                // Only completed futures are read, so get never blocks the worker.
                if (runnable.isDone) runnable.get()
            }
            catch (ce: CancellationException) {
                e = ce
            }
            catch (ee: ExecutionException) {
                e = ee.cause // check cause instead
            }
            catch (ie: InterruptedException) {
                // The interrupt flag is restored and nothing is reported.
                Thread.currentThread().interrupt()
            }
            catch (ex: Exception) {
                e = ex
            }
        }

        // Cancellations are never reported, and nothing is reported for an ExecutionException
        // without a cause.
        if (e != null && e !is CancellationException) reporter.report(e)
    }
}
