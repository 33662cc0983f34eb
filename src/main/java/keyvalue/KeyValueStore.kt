/*
 * Persistent values by string key in three types; every read takes a caller-supplied fallback
 * value, and only the string getter's fallback and result may be null.
 */
package keyvalue

/** Persistent string, boolean and long values by key. */
interface KeyValueStore {
    fun putString(key: String, value: String)
    fun putBoolean(key: String, value: Boolean)
    fun putLong(key: String, value: Long)
    fun getString(key: String, defaultValue: String?): String?
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getLong(key: String, defaultValue: Long): Long
    fun remove(key: String)
}
