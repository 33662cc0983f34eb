/*
 * When the runtime config is enabled, signals that the SDK is initialising, then initialises the
 * SDK only if consent was given and a stored API key exists.
 */
package app.commands

import app.scheduler.Command
import app.secrets.SdkFacade
import app.secrets.SdkInitializer
import device.info.ServiceLocator

/**
 * Initialises the SDK if data collection consent is given and an API key is stored.
 */
class StartIfEnabledCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        if (serviceLocator.runtimeConfig().enabled) {
            serviceLocator.sdkStateNotifier().onInitialising()
            val secureInfoRepository = serviceLocator.secureInfoRepository()
            val consentGiven = serviceLocator.consentRepository().isConsentGiven()
            val apiKey = secureInfoRepository.readApiKey()
            // onInitialising has already fired even if this check fails; with no consent, nothing
            // else happens after the notification.
            if (consentGiven && apiKey != null) {
                val application = serviceLocator.application()
                SdkFacade.getResettableId(application)
                SdkInitializer.initialise(application, apiKey)
            }
        }
    }
}
