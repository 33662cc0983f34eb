/*
 * Maps the key-value, task and job result rows to ContentValues for writes and back from a Cursor
 * for reads, each through a Table subclass bound to one DatabaseTable. Columns are found with
 * getColumnIndexOrThrow, so a missing column throws rather than reading a wrong index.
 */
package entity

import android.content.ContentValues
import android.database.Cursor
import table.DatabaseTable
import table.Table

data class KeyValueRow(val key: String, val value: String)

/** A stored task: its id, name and its serialised form. */
data class TaskRow(val id: Long, val name: String, val data: String)

data class JobResultRow(
    val id: Long?,
    val taskId: Long,
    val taskName: String,
    val jobName: String,
    val time: Long,
    val result: String
)

class KeyValueTable : Table<KeyValueRow>(DatabaseTable.key_value_data) {
    /**
     * The key goes into the column named id, and fromCursor reads it back from that same column.
     */
    override fun toContentValues(row: KeyValueRow) =
        ContentValues().apply { put("id", row.key); put("value", row.value) }

    override fun fromCursor(cursor: Cursor) =
        KeyValueRow(cursor.getString(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("value")))
}

/** Serves both task tables, currently_running_tasks and scheduled_tasks. */
class TaskTable(databaseTable: DatabaseTable) : Table<TaskRow>(databaseTable) {
    override fun toContentValues(row: TaskRow) =
        ContentValues().apply { put("id", row.id); put("name", row.name); put("data", row.data) }

    override fun fromCursor(cursor: Cursor) = TaskRow(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        cursor.getString(cursor.getColumnIndexOrThrow("name")),
        cursor.getString(cursor.getColumnIndexOrThrow("data"))
    )
}

class JobResultTable : Table<JobResultRow>(DatabaseTable.job_results) {
    override fun toContentValues(row: JobResultRow) = ContentValues().apply {
        // With a null id no id entry is put at all, rather than an explicit null value.
        if (row.id != null) put("id", row.id)
        put("task_id", row.taskId)
        put("task_name", row.taskName)
        put("job_name", row.jobName)
        put("time", row.time)
        put("result", row.result)
    }

    /**
     * getLong returns a primitive long, so a row read back always has a non-null id even though
     * JobResultRow allows null.
     */
    override fun fromCursor(cursor: Cursor) = JobResultRow(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        cursor.getLong(cursor.getColumnIndexOrThrow("task_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("task_name")),
        cursor.getString(cursor.getColumnIndexOrThrow("job_name")),
        cursor.getLong(cursor.getColumnIndexOrThrow("time")),
        cursor.getString(cursor.getColumnIndexOrThrow("result"))
    )
}
