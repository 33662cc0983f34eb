package config

import org.json.JSONObject

/** Reads and writes ConfigOverrides. */
class ConfigJsonMapper {
    /** The overrides in [json] on top of [base], or alone when [ignoreBase] is set. */
    fun fromJson(json: JSONObject, base: ConfigOverrides?, ignoreBase: Boolean): ConfigOverrides {
        val values = if (base == null || ignoreBase) JSONObject() else JSONObject(base.values.toString())
        for (key in json.keys()) {
            values.put(key, json.get(key))
        }
        return ConfigOverrides(values)
    }

    fun toJson(overrides: ConfigOverrides): JSONObject = JSONObject(overrides.values.toString())

    companion object {
        /** An empty object for no overrides. */
        @JvmStatic
        fun toJson(mapper: ConfigJsonMapper, overrides: ConfigOverrides?): JSONObject =
            if (overrides == null) JSONObject() else mapper.toJson(overrides)
    }
}
