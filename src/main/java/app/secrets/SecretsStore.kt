package app.secrets

import model.ApiSecret
import java.util.concurrent.ConcurrentHashMap

/** Client keys decoded through SecretsInitialiser, kept by the key they were found under. */
class SecretsStore(private val secretsInitialiser: SecretsInitialiser) {

    class Entry(val encryptedApiSecrets: String?, val secret: ApiSecret?)

    private val entries = ConcurrentHashMap<String, Entry>()

    /** Null when the key does not decode. */
    fun find(encryptedApiSecrets: String): Entry? = entries[encryptedApiSecrets]
        ?: secretsInitialiser.initialiseSecrets(encryptedApiSecrets)
            .takeIf { it.apiSecret != null }
            ?.let { Entry(it.encryptedApiSecrets, it.apiSecret) }
            ?.also { entries[encryptedApiSecrets] = it }
}
