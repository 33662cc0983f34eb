/*
 * Marks the SDK as initialising through the state notifier, then fetches the resettable id and
 * initialises the SDK with the application and the given API key, in that order.
 */
package app.commands

import app.scheduler.Command
import app.secrets.SdkFacade
import app.secrets.SdkInitializer
import device.info.ServiceLocator

/**
 * Initialises the SDK with the given API key.
 */
data class InitialiseSdkCommand(private val serviceLocator: ServiceLocator, private val apiKey: String): Command {
    override fun run() {
        val application = serviceLocator.application()
        serviceLocator.sdkStateNotifier().onInitialising()
        SdkFacade.getResettableId(application)
        SdkInitializer.initialise(application, apiKey)
    }
}
