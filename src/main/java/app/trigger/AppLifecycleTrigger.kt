package app.trigger

import app.tasks.Task
import app.monitor.Trigger

/**
 * Met while the app is started or resumed.
 */
class AppLifecycleTrigger(val dataSource: AppLifecycleDataSource) : Trigger(dataSource) {

    override val triggerType = TriggerKind.APP_LIFECYCLE

    /**
     * Either flag alone is enough. An app that is resumed but not reported as started still meets
     * this.
     */
    override fun isMet(task: Task): Boolean {
        val isStarted = dataSource.appVisibilityRepository.isStarted
        val isResumed = dataSource.appVisibilityRepository.isResumed

        // Condition: the app is started or resumed
        return isStarted || isResumed
    }
}
