package analyticsconnector

import android.os.Bundle

/** Logs an analytics event under an origin (the part of the app that sends it). */
interface EventConnector {
    fun logEvent(origin: String, name: String, params: Bundle?)
}
