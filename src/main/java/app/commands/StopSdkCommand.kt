package app.commands

import app.scheduler.Command
import device.info.ServiceLocator

/**
 * Stops the SDK and its data collection.
 */
class StopSdkCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        // Mark the SDK as disabled
        serviceLocator.configRepository().setEnabled(false)
        // Listeners are notified after the flag is stored, so they see the SDK as disabled before
        // collection stops.
        serviceLocator.sdkStateNotifier().onStateChanged()
        // Stop data collection
        StopCollectionCommand(serviceLocator).run()
    }
}
