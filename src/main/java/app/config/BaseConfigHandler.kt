package app.config

import app.storage.DateTimeRepository
import app.storage.SettingsStore

/**
 * Base class for configuration handlers
 */
abstract class BaseConfigHandler(
    open val configRepository: SettingsStore,
    open val dateTimeRepository: DateTimeRepository
) {

    /**
     * RemoteConfigHandler uses this name as the storage key under which recordLastUpdate writes
     * the current time.
     */
    abstract fun getTriggerName(): String

    /**
     * Ensures that the configuration is loaded
     */
    abstract fun ensureConfigLoaded()

    /**
     * Clears the configuration state
     */
    abstract fun clearState()

    /**
     * Applies a new configuration from JSON
     * @param configJson The JSON string containing configuration
     */
    abstract fun applyConfigJson(configJson: String)

    /** record the last time updated */
    abstract fun recordLastUpdate()
}
