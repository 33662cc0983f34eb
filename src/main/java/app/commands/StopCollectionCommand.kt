package app.commands

import app.monitor.DeviceConnectionRepository
import app.monitor.TriggerDispatcher
import app.scheduler.Command
import device.info.ServiceLocator

/**
 * Stop the SDK's data collection
 */
class StopCollectionCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        (serviceLocator.triggerDispatcher() as TriggerDispatcher).stop()
        // Terminate the task scheduling
        val taskScheduler = serviceLocator.taskScheduler()
        // Scheduling is stopped first. Each stored task is then cancelled and unscheduled, and the
        // in-memory lists are cleared.
        taskScheduler.stopScheduling(true)
        for (task in taskScheduler.taskRepository.getAll()) {
            taskScheduler.executionManager.cancel(task)
            taskScheduler.executionManager.unschedule(task)
        }
        taskScheduler.scheduledTasks.clear()
        taskScheduler.runningTasks.clear()
        // Unregister all the triggers
        val triggerManager = taskScheduler.triggerManager
        synchronized(triggerManager.triggerRegistry) {
            val triggerRegistry = triggerManager.triggerRegistry
            // The triggers are copied to a list under their map's lock, so unregistering does not
            // walk the live map.
            val triggers = synchronized(triggerRegistry.triggers) {
                triggerRegistry.triggers.values.toList()
            }
            triggerManager.unregisterTriggers(triggers, true)
        }
        // Stop listeners
        val rm = serviceLocator.broadcastReceiverManager()
        synchronized(rm.lock) {
            val it = rm.commonReceivers.iterator()
            while (it.hasNext()) {
                val registeredReceiver = it.next().receiver
                try {
                    // Android throws IllegalArgumentException for a receiver that is not
                    // registered. It is caught so the remaining receivers are still unregistered;
                    // the receivers list itself is left unchanged.
                    rm.context.applicationContext.unregisterReceiver(registeredReceiver)
                } catch (e_: IllegalArgumentException) {
                    e_.toString()
                }
            }
        }

        (serviceLocator.deviceConnectionRepository() as DeviceConnectionRepository).release()
        serviceLocator.sdkStateNotifier().onStateChanged()
        serviceLocator.cellInfoCaches().forEach {
            synchronized(it.lock) {
                it.cellInfo.clear()
                it.signalStrengths.clear()
                it.serviceStates.clear()
                // The caches are cleared either way. Only a cache that was listening unregisters
                // its listener, mirroring the compareAndSet on the start path.
                if (it.isListening.compareAndSet(true, false)) {
                    it.tag.toString()
                    it.listener?.unregister()
                }
            }
        }
    }
}
