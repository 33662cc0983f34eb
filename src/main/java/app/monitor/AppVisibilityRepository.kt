package app.monitor

/**
 * Whether the app is visible, as SetAppVisibilityCommand last set it, and who wants to hear of
 * changes. The lifecycle triggers read the same flag as foreground, started and resumed.
 */
class AppVisibilityRepository {
    val listeners: MutableList<VisibilityListener> = ArrayList()

    @Volatile
    var isVisible: Boolean = false
    var hasBeenVisible: Boolean = false
    var hasBeenHidden: Boolean = false

    val isForeground: Boolean get() = isVisible
    val isStarted: Boolean get() = isVisible
    val isResumed: Boolean get() = isVisible

    interface VisibilityListener {
        fun onStarted()
        fun onStopped()

        fun onAppVisible() = onStarted()
        fun onAppHidden() = onStopped()
    }
}
