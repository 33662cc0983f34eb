package table

import android.content.ContentValues
import android.database.Cursor

/** Maps rows of type [T] to and from one [DatabaseTable]. */
abstract class Table<T>(val databaseTable: DatabaseTable) {
    val name: String
        get() = databaseTable.name

    abstract fun toContentValues(row: T): ContentValues

    abstract fun fromCursor(cursor: Cursor): T
}
