/*
 * Tears down collection in order. It stops the trigger dispatcher and scheduling, cancels and
 * unschedules every stored task, and unregisters all triggers and common receivers. It then
 * releases the device connection repository and clears each cell info cache and stops its
 * listener.
 */
package app.commands

import app.scheduler.Command
import device.info.ServiceLocator

/**
 * Stop the SDK's data collection
 */
class StopCollectionCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        serviceLocator.triggerDispatcher().stop()
        // Terminate the task scheduling
        val taskScheduler = serviceLocator.taskScheduler()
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
            // The triggers are copied to a list under the map's lock, so unregisterTriggers works
            // on a snapshot rather than the live map.
            val triggers = synchronized(triggerRegistry.triggers) {
                triggerRegistry.triggers.values.toList()
            }
            triggerManager.unregisterTriggers(triggers, true)
        }
        // Stop listeners
        val receiverManager = serviceLocator.broadcastReceiverManager()
        synchronized(receiverManager.lock) {
            val iterator = receiverManager.commonReceivers.iterator()
            while (iterator.hasNext()) {
                val registeredReceiver = iterator.next().receiver
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Catching it here means one such receiver does not stop the rest from
                // being unregistered.
                try {
                    receiverManager.context.applicationContext.unregisterReceiver(registeredReceiver)
                } catch (e: IllegalArgumentException) {
                    e.toString()
                }
            }
        }

        serviceLocator.deviceConnectionRepository().release()
        serviceLocator.sdkStateNotifier().onStateChanged()
        serviceLocator.cellInfoCaches().forEach {
            synchronized(it.lock) {
                it.cellInfo.clear()
                it.signalStrengths.clear()
                it.serviceStates.clear()
                // compareAndSet from true to false lets unregistration happen only once, even if
                // stop runs twice. It mirrors the false-to-true guard used when collection starts.
                if (it.isListening.compareAndSet(true, false)) {
                    it.tag.toString()
                    it.listener?.unregister()
                }
            }
        }
    }
}
