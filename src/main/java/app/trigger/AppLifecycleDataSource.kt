package app.trigger

import app.monitor.AppVisibilityRepository
import app.monitor.AppVisibilityRepository.VisibilityListener
import app.trigger.base.TriggerHub.TriggerListener

/**
 * Single DataSource for ALL app lifecycle triggers.
 *
 * - Exposes all AppLifecycle* triggers in [states]
 * - Registers with [AppVisibilityRepository] while a listener is set and
 *   notifies it on every visibility change.
 */
class AppLifecycleDataSource(
    val appVisibilityRepository: AppVisibilityRepository,
) : DataSource(), VisibilityListener {

    /**
     * This one source serves all three app lifecycle triggers, so one visibility change notifies
     * them together.
     */
    override val type = TriggerType.APP_LIFECYCLE_TRIGGER

    // All app-related trigger kinds that can be produced by this DataSource
    override val states: List<TriggerKind> = listOf(
        TriggerKind.APP_LIFECYCLE,
        TriggerKind.APP_BACKGROUND,
        TriggerKind.APP_FOREGROUND,
    )

    /**
     * Both callbacks only notify the current listener. Triggers then re-read the repository flags
     * rather than receiving state from here.
     */
    override fun onStarted() {
        notifyListener()
    }

    override fun onStopped() {
        notifyListener()
    }

    /**
     * Registers with the repository while a listener is set and unregisters when it is cleared.
     */
    override var listener: TriggerListener? = null
        set(listener) {
        // The field is set before registering, so a callback arriving right after registration
        // already sees the new listener.
        field = listener
        if (listener == null) {
            // The contains check and the remove or add run under the list's own lock. This makes
            // them one step for any code that locks the same list, and repeated non-null calls
            // leave a single entry.
            synchronized(appVisibilityRepository.listeners) {
                appVisibilityRepository
                    .listeners
                    .takeIf { it.contains(this) }
                    ?.remove(this)
            }
        } else {
            synchronized(appVisibilityRepository.listeners) {
                appVisibilityRepository
                    .listeners
                    .takeIf { it.contains(this).not() }
                    ?.add (this)
            }
        }
    }
}
