package analytics

import android.os.Bundle

/** Takes analytics events by name with their parameters. */
interface EventLogger {
    fun logEvent(bundle: Bundle, name: String)
}
