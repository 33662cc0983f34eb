package fetcher

import app.config.TaskRepository
import app.secrets.NetworkResultHandler
import app.storage.SettingsStore
import config.ConfigParseResult.ConfigParseFailure
import device.info.ServiceLocator
import http.ApiHttpClientImpl
import networking.NetworkFactory
import networking.NetworkManager
import networking.NetworkResult
import security.SecureInfoRepository
import java.io.IOException

/** Fetches the config from the stored key's backend and applies it through the remote config handler. */
class ConfigUpdater(
    private val configRepository: SettingsStore,
    private val sdkConfigProvider: SecureInfoRepository,
    private val taskRepository: TaskRepository,
    private val uploadEndpointProvider: SecureInfoRepository,
    private val httpClient: ApiHttpClientImpl,
) {
    /**
     * The config URL that was asked, or null when no key is stored; throws when the backend
     * refuses or cannot be reached, or its config cannot be read (the old config stays).
     */
    fun update(): String? {
        val endpoints = uploadEndpointProvider.endpoints() ?: return null
        val handler = NetworkResultHandler(
            configRepository, sdkConfigProvider, ServiceLocator.instance.remoteConfigHandler(), endpoints, NetworkFactory()
        )
        var outcome: NetworkResult? = null
        httpClient.requestClient().get(endpoints.config, object : NetworkManager.ResultListener by handler {
            override fun onResult(result: NetworkResult) {
                outcome = result
                handler.onResult(result)
            }
        })
        when (val result = outcome) {
            is NetworkResult.ResultError -> throw IllegalStateException("Config fetch refused: HTTP ${result.code}")
            NetworkResult.ResultNoConnection -> throw IOException("No connection to ${endpoints.config}")
            is NetworkResult.ResultBody ->
                (ServiceLocator.instance.configMapper.parse(String(result.body, Charsets.UTF_8)) as? ConfigParseFailure)
                    ?.let { throw it.error }
            else -> {}
        }
        return endpoints.config
    }
}
