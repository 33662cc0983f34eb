/*
 * Connects triggers to the shared services on a service locator. `registerTriggers` stores each
 * trigger in the registry, keyed by its state. It then has the receiver manager ensure a receiver
 * for the trigger's type, passes the trigger to the dispatcher and attaches the shared monitor.
 * `unregisterTriggers` reverses this, but releases the receiver and dispatcher entry only once no
 * remaining trigger maps to the same receiver type. Locks are taken in a fixed order: the
 * registry, then its triggers map, then the receiver repository inside BroadcastReceiverManager.
 */
package app.scheduler

import app.tasks.Task
import app.mapper.ReceiverTypeMapper
import app.monitor.Trigger
import app.monitor.TriggerMonitor
import app.schedule.ScheduleType
import app.storage.SettingsStore
import app.trigger.TriggerRegistry
import device.info.ServiceLocator
import java.util.Locale

/**
 * Each service property below reads the locator on every access rather than caching, so a service
 * replaced on the locator takes effect at once.
 */
class TriggerManager(val serviceLocator: ServiceLocator, val type: Int) {

    private val timeProvider
        get() = serviceLocator.timeProvider

    private val taskFactory
        get() = serviceLocator.taskFactory

    val jobStore: SettingsStore
        get() = serviceLocator.settingsStore

    /**
     * Creation happens under the locator lock, so threads racing on first access all receive the
     * same registry instance.
     */
    val triggerRegistry: TriggerRegistry
        get() = synchronized(serviceLocator) {
            serviceLocator._triggerRegistry
                ?: TriggerRegistry().also { serviceLocator._triggerRegistry = it }
        }

    val triggerDispatcher
        get() = serviceLocator.connectionMonitor

    private val triggerEvaluator
        get() = serviceLocator.triggerEvaluator

    private val broadcastReceiverManager
        get() = serviceLocator.broadcastReceiverManager

    private val triggerMonitor: TriggerMonitor
        get() = synchronized(serviceLocator) {
            serviceLocator._triggerMonitor
                ?: TriggerMonitor().also { serviceLocator._triggerMonitor = it }
        }

    // Created on first use and kept on the service locator
    private val receiverTypeMapper: ReceiverTypeMapper
        get() = serviceLocator._receiverTypeMapper
            ?: ReceiverTypeMapper(2).also { serviceLocator._receiverTypeMapper = it }

    /**
     * Subtasks the factory cannot build are dropped: three entries with one yielding null leave
     * two. The copy gets the current time as its creation time.
     */
    fun enrichTask(task: Task): Task {
        // Resolve the time provider before taking the current time from the system clock
        timeProvider
        val currentTimeMs = System.currentTimeMillis()
        val tasks = task.tasks.mapNotNull {
            taskFactory.createTask(it, task.config)
        }
        var enrichedTask = task.copy(
            createdAt = currentTimeMs,
            tasks = tasks
        )

        // For event-based schedules, the run state is cleared on the input task, not on the
        // returned copy. The copy's schedule is also marked expedited. Other schedule types keep
        // their schedule unchanged.
        if (task.schedule.type == ScheduleType.EVENT_BASED) {
            task.clearRunState()
            enrichedTask = enrichedTask.copy(
                schedule = task.schedule.copy(isExpedited = true)
            )
        }

        return enrichedTask
    }

    fun getTriggerStore() = triggerRegistry

    /**
     * Delegates to the companion version, passing this manager.
     */
    fun registerTriggers(triggers: List<Trigger>) = registerTriggers(this, triggers)

    /**
     * A trigger is removed when the evaluator returns 1, or for any trigger when force is true.
     * The whole batch runs under the registry lock.
     */
    fun unregisterTriggers(triggers: List<Trigger>, force: Boolean) {
        synchronized(triggerRegistry) {
            triggers.forEach { trigger ->
                val status = triggerEvaluator.evaluate(trigger)
                if (status == 1 || force) {
                    // Remove trigger from registry
                    val registry = triggerRegistry
                    synchronized(registry.triggers) {
                        registry.triggers.remove(trigger.getState())
                    }

                    // Only remove trigger from manager if no other registered trigger still uses its receiver type
                    val receiverType = receiverTypeMapper.toReceiverType(trigger.getState())
                    if (receiverType != null) {
                        val openRegistry = triggerRegistry
                        // The open-trigger list is snapshotted under the map lock after this
                        // trigger's removal, so the trigger itself is not counted. Example: A and
                        // B both map to type T. Removing A leaves B open, so T's receiver stays.
                        // Removing B then unregisters it.
                        val openTriggers = synchronized(openRegistry.triggers) {
                            openRegistry.triggers.values.toList()
                        }
                        val openTypes = openTriggers.mapNotNull {
                            receiverTypeMapper.toReceiverType(it.getState())
                        }.toSet()
                        if (!openTypes.contains(receiverType)) {
                            broadcastReceiverManager.unregisterTrigger(trigger)
                            triggerDispatcher.removeTrigger(trigger)
                        }
                    }

                    // The hub is cleared for every removed trigger, even when its receiver is kept
                    // for others.
                    trigger.source.setHub(null)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun manualJobName(taskId: String) = "manual-sdk-job-$taskId".lowercase(Locale.US)

        @JvmStatic
        fun registerTriggers(manager: TriggerManager, triggers: List<Trigger>) {
            synchronized(manager.triggerRegistry) {
                triggers.forEach { trigger ->
                    val registry = manager.triggerRegistry
                    // The check and the insert take the map lock separately, but the outer
                    // registry lock keeps other register or unregister batches out between them.
                    val isNotRegistered = synchronized(registry.triggers) {
                        registry.triggers[trigger.getState()] == null
                    }

                    if (isNotRegistered) {
                        val registryToUpdate = manager.triggerRegistry
                        synchronized(registryToUpdate.triggers) {
                            registryToUpdate.triggers[trigger.getState()] = trigger
                        }
                    }

                    manager.broadcastReceiverManager.registerTrigger(trigger)
                    manager.triggerDispatcher.addTrigger(trigger)

                    // Attach the shared trigger monitor if the source has none yet
                    if (trigger.source.getHub() == null) {
                        trigger.source.setHub(manager.triggerMonitor.monitor)
                    }
                }
            }
        }
    }
}
