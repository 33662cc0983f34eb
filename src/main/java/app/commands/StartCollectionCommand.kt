/*
 * Starts data collection. The trigger dispatcher starts, common broadcast receivers are
 * registered, remote config is applied to the feature toggler, each cell info cache begins
 * listening, and connection reporting starts.
 */
package app.commands

import app.monitor.ConfigRepositoryImpl
import app.scheduler.Command
import cell.StartListeningRunnable
import device.info.ServiceLocator
import device.info.ServiceLocatorImpl
import feature.FeatureToggler

/**
 * Start the SDK's data collection
 */
class StartCollectionCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        val config = (serviceLocator.configRepository() as ConfigRepositoryImpl).config
        // Start listeners
        serviceLocator.triggerDispatcher().start()
        val receiverManager = serviceLocator.broadcastReceiverManager()
        receiverManager.commonReceivers.size
        receiverManager.commonReceivers.toString()
        synchronized(receiverManager.lock) {
            for (receiverHolder in receiverManager.commonReceivers) {
                // Receivers with priority 23 or above register only when the runtime config's
                // feature flag is enabled; all others always register.
                if (receiverHolder.priority >= 23) {
                    if (ServiceLocatorImpl.instance.runtimeConfig().isFeatureEnabled()) {
                        receiverManager.registerReceiver(receiverHolder.receiver)
                    }
                    continue
                }
                receiverManager.registerReceiver(receiverHolder.receiver)
            }
        }
        // The feature toggler is created lazily and cached on the service locator.
        val featureToggler = serviceLocator._featureToggler
            ?: FeatureToggler(serviceLocator.deviceConnectionRepository()).also { serviceLocator._featureToggler = it }
        featureToggler.applyRemoteConfig(config)
        serviceLocator.cellInfoCaches().forEach {
            it.tag.toString()
            synchronized(it.lock) {
                // compareAndSet from false to true under the cache lock means a cache that is
                // already listening is not started again, so repeated runs do not queue duplicate
                // listening work.
                if (it.isListening.compareAndSet(false, true)) {
                    it.executor.execute(StartListeningRunnable(it))
                }
            }
        }

        // Start connection events reporting
        serviceLocator.connectionReporter().start()
    }
}
