/*
 * Records app visibility in the shared AppVisibilityRepository, which is created lazily on the
 * service locator, and notifies its listeners of the change.
 */
package app.commands

import app.monitor.AppVisibilityRepository
import app.scheduler.Command
import device.info.ServiceLocator

data class SetAppVisibilityCommand(
    private val serviceLocator: ServiceLocator,
    private val appVisible: Boolean
) : Command {
    override fun run() {
        val appVisibilityRepository = serviceLocator._appVisibilityRepository
            ?: AppVisibilityRepository().also { serviceLocator._appVisibilityRepository = it }
        // This command only ever sets hasBeenVisible and hasBeenHidden to true, so each one
        // records that its state occurred at least once.
        appVisibilityRepository.isVisible = appVisible
        if (appVisible) {
            appVisibilityRepository.hasBeenVisible = true
            // Listeners are iterated while holding the list's lock, so concurrent changes cannot
            // alter the list mid-notification.
            synchronized(appVisibilityRepository.listeners) {
                appVisibilityRepository.listeners.forEach { it.onAppVisible() }
            }
        } else {
            appVisibilityRepository.hasBeenHidden = true
            synchronized(appVisibilityRepository.listeners) {
                appVisibilityRepository.listeners.forEach { it.onAppHidden() }
            }
        }
    }
}
