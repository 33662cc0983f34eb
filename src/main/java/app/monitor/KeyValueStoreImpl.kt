/*
 * Stores string key-value pairs as rows of one table. Booleans and longs are saved as their
 * toString text and parsed back on read. Every operation locks on the shared data source, and the
 * nested calls re-enter the same monitor, which synchronized allows.
 */
package app.monitor

import app.storage.DataSource
import entity.KeyValueRow
import keyvalue.KeyValueStore
import table.Table

class KeyValueStoreImpl(
    private val dataSource: DataSource,
    private val keyValueTable: Table<KeyValueRow>,
) : KeyValueStore {

    override fun putString(key: String, value: String) {
        synchronized(dataSource) {
            dataSource.insert(keyValueTable, keyValueTable.toContentValues(KeyValueRow(key, value)))
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        synchronized(dataSource) {
            putString(key, value.toString())
        }
    }

    override fun putLong(key: String, value: Long) {
        synchronized(dataSource) {
            putString(key, value.toString())
        }
    }

    /**
     * Matches the key against the "id" column and returns the first row found, or null when none
     * has it.
     */
    fun findEntry(key: String?): KeyValueRow? {
        synchronized(dataSource) {
            return dataSource.query(keyValueTable, columns = arrayListOf("id"), parameters = arrayListOf(key))
                .firstOrNull()
        }
    }

    override fun getString(key: String, defaultValue: String?): String? {
        synchronized(dataSource) {
            return findEntry(key)?.value ?: defaultValue
        }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        synchronized(dataSource) {
            // toBoolean is true only for "true" in any letter case, so any other stored text reads
            // as false, not as the default.
            return findEntry(key)?.value?.toBoolean() ?: defaultValue
        }
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        synchronized(dataSource) {
            // Stored text that is not a valid long makes toLong throw NumberFormatException
            // instead of returning the default.
            return findEntry(key)?.let { it.value.toLong() } ?: defaultValue
        }
    }

    override fun remove(key: String) {
        synchronized(dataSource) {
            dataSource.delete(keyValueTable, condition = "id", parameters = listOf(key))
        }
    }
}
