/*
 * Reads the NR service-state settings from the config overrides, nested under cell_settings and
 * then service_state_config.
 */
package config

import org.json.JSONObject

/** The SDK settings in the config overrides: {"cell_settings": {"service_state_config": {...}}}. */
class SdkConfig(overrides: ConfigOverrides) {
    /**
     * A missing section becomes an empty object, so absent settings read as empty strings instead
     * of failing.
     */
    val cellSettings = CellSettings(overrides.values.optJSONObject("cell_settings") ?: JSONObject())

    class CellSettings(json: JSONObject) {
        val serviceStateConfig = ServiceStateConfig(json.optJSONObject("service_state_config") ?: JSONObject())
    }

    class ServiceStateConfig(json: JSONObject) {
        val nrStatusPattern: String = json.optString("nr_status_pattern")
        val nrStateRegex: String = json.optString("nr_state_regex")
    }
}
