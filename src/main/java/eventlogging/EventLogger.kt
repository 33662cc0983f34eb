package eventlogging

import android.os.Bundle

/** Logs a crash-reporting event with its parameters. */
fun interface EventLogger {
    fun logEvent(bundle: Bundle)
}
