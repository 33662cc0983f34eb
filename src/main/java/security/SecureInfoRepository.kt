package security

import android.content.Context
import startup.StartupInfo

/** Keeps the client key (as SecretsInitialiser re-encrypted it) in the SDK's private preferences. */
class SecureInfoRepository(private val context: Context) {
    private val prefs get() = context.getSharedPreferences("raltatia_sdk_secure", Context.MODE_PRIVATE)

    /** Stores the key of a start-up whose key decoded. */
    fun save(info: StartupInfo) {
        if (info.apiSecret != null) {
            prefs.edit().putString("api_key", info.encryptedApiSecrets ?: info.reportKey)
                .putLong("started_at", info.startedAtMs).apply()
        }
    }

    fun readApiKey(): String? = prefs.getString("api_key", null)

    /** The stored key's secret, or null before a key has been stored. */
    fun sdkConfig(): model.ApiSecret? = readApiKey()?.let { device.info.ServiceLocator.secretsStore().find(it)?.secret }

    /** The backend of the stored key. */
    fun endpoints(): networking.Endpoints? = sdkConfig()?.let { networking.Endpoints(it.apiEndpoint, it.dataEndpoint) }
}
