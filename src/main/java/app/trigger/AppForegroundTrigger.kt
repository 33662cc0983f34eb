package app.trigger

import app.tasks.Task
import app.monitor.Trigger

/**
 * Met while the app is in the foreground.
 */
class AppForegroundTrigger(val dataSource: AppLifecycleDataSource) : Trigger(dataSource) {
    /**
     * Met exactly when AppBackgroundTrigger is not, because both read the same isForeground flag.
     */
    override val triggerType = TriggerKind.APP_FOREGROUND

    override fun isMet(task: Task): Boolean {
        return dataSource.appVisibilityRepository.isForeground
    }
}
