package config

/**
 * Which player API to use. Players with the legacy API also have VideoListener, so both answers
 * come from the one flag.
 */
class DataUsageLimitsMapper(private val legacyPlayerApi: Boolean) {
    fun usesLegacyPlayerApi(): Boolean = legacyPlayerApi

    fun supportsVideoListener(): Boolean = legacyPlayerApi
}
