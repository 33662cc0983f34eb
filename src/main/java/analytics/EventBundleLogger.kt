package analytics

import android.os.Bundle

/** Logs a crash-reporting event with its parameters (job.JobFactory over the connector). */
interface EventBundleLogger {
    fun logEvent(bundle: Bundle?)
}
