package model

/** The client's API secret, decoded from its client key by SecretsInitialiser. */
data class ApiSecret(
    val sentryUrl: String,
    val id: String,
    val secret: String,
    val hmac: String,
    val tutelaApiKey: String,
    val code: String,
    val dataEndpoint: String,
    val apiEndpoint: String
) {
    /** Crash reports go to the secret's Sentry URL. */
    val dsn: String get() = sentryUrl

    val secretId: String get() = id

    val apiKey: String get() = tutelaApiKey
}
