package config

/**
 * Which player API to use. Players with the legacy API also have VideoListener, so both answers
 * come from the one flag.
 */
class DataUsageLimitsMapper(private val legacyPlayerApi: Boolean) {
    /** Asks the player on the class path: a legacy one has Player.EventListener. */
    constructor() : this(try {
        Class.forName("com.google.android.exoplayer2.Player\$EventListener")
        true
    } catch (e: ClassNotFoundException) {
        false
    })

    fun usesLegacyPlayerApi(): Boolean = legacyPlayerApi

    fun supportsVideoListener(): Boolean = legacyPlayerApi
}
