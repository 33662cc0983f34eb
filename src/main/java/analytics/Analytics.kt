package analytics

import android.util.Log

/** The app's usage events; with no analytics service in the app they go to the log. */
object Analytics {
    fun trackEvent(category: String, label: String, action: String) {
        Log.i("Analytics", "$category $action $label")
    }
}
