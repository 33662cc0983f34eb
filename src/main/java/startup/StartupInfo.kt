package startup

import app.secrets.SecretsInitialiser
import app.storage.DateTimeRepository
import model.ApiSecret

/** What the SDK process records when it starts: its client key, decoded, and the start time. */
data class StartupInfo(
    val reportKey: String,
    val encryptedApiSecrets: String?,
    val apiSecret: ApiSecret?,
    val startedAtMs: Long
)

/** Decodes the client key through SecretsInitialiser. */
class StartupInfoFactory(
    private val secretsInitialiser: () -> SecretsInitialiser,
    private val dateTimeRepository: DateTimeRepository
) {
    fun create(reportKey: String): StartupInfo {
        val result = secretsInitialiser().initialiseSecrets(reportKey)
        return StartupInfo(reportKey, result.encryptedApiSecrets, result.apiSecret,
            dateTimeRepository.getCurrentTimeMillis())
    }
}
