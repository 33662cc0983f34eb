package app.storage

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import table.Table

/**
 * Rows in and out of the SDK database. Conditions name columns that must equal the parameters,
 * which are bound, never written into the SQL.
 */
class DataSource(private val helper: SQLiteOpenHelper) {

    /** Inserts the row, replacing one with the same key. Returns the row id, or -1. */
    fun insert(table: Table<*>, values: android.content.ContentValues): Long =
        helper.writableDatabase.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    fun <T> query(
        table: Table<T>,
        columns: List<String> = emptyList(),
        parameters: List<String?> = emptyList()
    ): List<T> {
        val rows = ArrayList<T>()
        helper.readableDatabase.query(
            table.name, null, where(columns), parameters.map { it.toString() }.toTypedArray(), null, null, null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                rows.add(table.fromCursor(cursor))
            }
        }
        return rows
    }

    fun delete(table: Table<*>, condition: String? = null, parameters: List<String?> = emptyList()): Int =
        helper.writableDatabase.delete(
            table.name, where(listOfNotNull(condition)), parameters.map { it.toString() }.toTypedArray()
        )

    private fun where(columns: List<String>): String? =
        if (columns.isEmpty()) null else columns.joinToString(" AND ") { "$it = ?" }
}
