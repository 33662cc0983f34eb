/*
 * Persists the SDK as enabled, notifies state listeners, and starts collection at once when
 * SdkFacade reports the SDK enabled for the application.
 */
package app.commands

import app.scheduler.Command
import app.secrets.SdkFacade
import device.info.ServiceLocator

/**
 * Start the SDK
 */
class StartSdkCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        // Mark the SDK as enabled
        serviceLocator.configRepository().setEnabled(true)
        serviceLocator.sdkStateNotifier().onStateChanged()
        if (SdkFacade.isEnabled(serviceLocator.application())) {
            StartCollectionCommand(serviceLocator).run()
        }
    }
}
