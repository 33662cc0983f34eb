package json

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    @JvmStatic
    fun toList(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }

    @JvmStatic
    fun toJsonArray(list: List<String>): JSONArray = JSONArray().apply { list.forEach { put(it) } }

    /** The key's value, or null when it is absent or JSON null. */
    @JvmStatic
    fun optLongOrNull(key: String, json: JSONObject): Long? = if (json.isNull(key)) null else json.getLong(key)

    @JvmStatic
    fun optIntOrNull(key: String, json: JSONObject): Int? = if (json.isNull(key)) null else json.getInt(key)

    @JvmStatic
    fun optBooleanOrNull(key: String, json: JSONObject): Boolean? = if (json.isNull(key)) null else json.getBoolean(key)
}

/** Reads and writes data_usage_limits; JobSpecCodec keeps one on the ServiceLocator. */
class DataUsageLimitsMapper
