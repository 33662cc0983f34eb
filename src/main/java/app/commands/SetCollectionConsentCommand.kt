package app.commands

import app.scheduler.Command
import device.info.ServiceLocator

/**
 * Settings the user consent for the data collection.
 */
data class SetCollectionConsentCommand(private val serviceLocator: ServiceLocator, private val consentGiven: Boolean):
    Command {
    override fun run() {
        // Save consent to storage
        serviceLocator.consentRepository().setConsentGiven(consentGiven)
        // Consent is stored and announced even while the SDK is disabled.
        serviceLocator.sdkStateNotifier().onStateChanged()
        // If the SDK is enabled, start or stop collection
        if (serviceLocator.configRepository().isSdkEnabled()) {
            if (consentGiven) {
                StartCollectionCommand(serviceLocator).run()
            } else {
                StopCollectionCommand(serviceLocator).run()
            }
        }
    }
}
