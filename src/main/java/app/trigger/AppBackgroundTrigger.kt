package app.trigger

import app.tasks.Task
import app.monitor.Trigger

/**
 * Met while the app is not in the foreground.
 */
class AppBackgroundTrigger(val dataSource: AppLifecycleDataSource) : Trigger(dataSource) {
    /**
     * Met exactly when AppForegroundTrigger is not, because both read the same isForeground flag.
     */
    override val triggerType = TriggerKind.APP_BACKGROUND
    override fun isMet(task: Task): Boolean {
        return !dataSource.appVisibilityRepository.isForeground
    }
}
