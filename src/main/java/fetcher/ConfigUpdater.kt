package fetcher

import app.config.TaskRepository
import app.secrets.NetworkResultHandler
import app.storage.SettingsStore
import device.info.ServiceLocator
import http.ApiHttpClientImpl
import networking.NetworkFactory
import security.SecureInfoRepository

/** Fetches the config from the stored key's backend and applies it through the remote config handler. */
class ConfigUpdater(
    private val configRepository: SettingsStore,
    private val sdkConfigProvider: SecureInfoRepository,
    private val taskRepository: TaskRepository,
    private val uploadEndpointProvider: SecureInfoRepository,
    private val httpClient: ApiHttpClientImpl,
) {
    /** The config URL that was asked, or null when no key is stored. */
    fun update(): String? {
        val endpoints = uploadEndpointProvider.endpoints() ?: return null
        val handler = NetworkResultHandler(
            configRepository, sdkConfigProvider, ServiceLocator.instance.remoteConfigHandler(), endpoints, NetworkFactory()
        )
        httpClient.requestClient().get(endpoints.config, handler)
        return endpoints.config
    }
}
