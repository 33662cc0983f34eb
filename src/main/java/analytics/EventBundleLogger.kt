package analytics

import android.os.Bundle

/** Logs a crash-reporting event with its parameters (androidx.lifecycle.r_2 over the connector). */
interface EventBundleLogger {
    fun logEvent(bundle: Bundle?)
}
