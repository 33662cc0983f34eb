package app.secrets

/**
 * Limits on the SDK's data usage, in [kilobytes] and [days], together with an [appStatusMode].
 */
data class SdkDataUsageLimits
    /**
     * Every field has a default, so an empty constructor gives zero kilobytes, zero days and the
     * default mode.
     */
    constructor(
        val kilobytes: Long = 0,
        val days: Long = 0,
        val appStatusMode: AppStatusMode = AppStatusModeDefaults.DEFAULT
    )
