/*
 * Routes network results into the config handler. A response body is decoded as UTF-8 and applied
 * as config JSON. Session end, no connection and errors all clear the handler's state, and session
 * end also records the last update first.
 */
package app.secrets

import app.config.BaseConfigHandler
import app.storage.SettingsStore
import networking.Endpoints
import networking.NetworkFactory
import networking.NetworkManager
import networking.NetworkResult
import security.SecureInfoRepository

class NetworkResultHandler(
    private val configRepository: SettingsStore,
    private val secureInfoRepository: SecureInfoRepository,
    private val configInitialiser: BaseConfigHandler,
    private val endpoints: Endpoints,
    networkFactory: networking.NetworkFactory
) : NetworkManager.ResultListener {

    private val network = networkFactory.create()

    override fun onResult(result: NetworkResult) {
        // Results that arrive before the settings store is ready are dropped, including errors, so
        // nothing is applied or cleared.
        if (!configRepository.isReady()) return
        when (result) {
            is networking.NetworkResult.ResultBody -> {
                configInitialiser.applyConfigJson(String(result.body,Charsets.UTF_8))
            }
            networking.NetworkResult.ResultSessionEnded -> {
                configInitialiser.recordLastUpdate()
                configInitialiser.clearState()
            }

            NetworkResult.ResultNoConnection ->
                    configInitialiser.clearState()
            is networking.NetworkResult.ResultError -> configInitialiser.clearState()
        }
    }

    /**
     * Cancellation leaves the config state as it is.
     */
    override fun onCancel() {}

}
