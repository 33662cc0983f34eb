package app.monitor

import app.trigger.base.TriggerHub.TriggerListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hub that registered data sources tell ([monitor]); it passes each change on to the
 * [listeners] (the scheduler's).
 */
class TriggerMonitor {
    val listeners: MutableList<TriggerListener> = CopyOnWriteArrayList()

    val monitor = TriggerListener { dataSource -> listeners.forEach { it.onStateChanged(dataSource) } }
}

/**
 * Starts the data sources of the registered triggers while collection runs: a source added while
 * started is started at once.
 */
class TriggerDispatcher {
    private val triggers = LinkedHashSet<Trigger>()
    private var started = false

    @Synchronized
    fun addTrigger(trigger: Trigger) {
        if (triggers.add(trigger) && started) trigger.source.start()
    }

    @Synchronized
    fun removeTrigger(trigger: Trigger) {
        triggers.remove(trigger)
    }

    @Synchronized
    fun start() {
        started = true
        triggers.map { it.source }.distinct().forEach { it.start() }
    }

    @Synchronized
    fun stop() {
        started = false
    }
}
