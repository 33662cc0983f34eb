/*
 * Stores, lists, filters and deletes job result rows in their table through the shared data
 * source. Ids are passed to queries and deletes as strings.
 */
package app.monitor

import app.storage.DataSource
import entity.JobResultRow
import entity.TaskRow
import mapper.JobResultMapper
import app.mapper.ReceiverTypeMapper
import table.Table

class TaskStorage(
    private val dataSource: DataSource,
    private val taskMapper: ReceiverTypeMapper,
    private val jobResultMapper: JobResultMapper,
    private val currentlyRunningTasksTable: Table<TaskRow>,
    private val scheduledTasksTable: Table<TaskRow>,
    private val jobResultsTable: Table<JobResultRow>,
) {
    fun saveResult(row: JobResultRow): Long = dataSource.insert(jobResultsTable, jobResultsTable.toContentValues(row))

    fun allResults(): List<JobResultRow> = dataSource.query(jobResultsTable)

    /**
     * Returns the number of deleted rows; the id is matched as text against the "id" column.
     */
    fun deleteResult(id: Long): Int = dataSource.delete(jobResultsTable, "id", listOf(id.toString()))

    /**
     * Returns only the results whose task_id column equals the given id, or an empty list when
     * none match.
     */
    fun results(taskId: Long): List<JobResultRow> = dataSource.query(jobResultsTable, listOf("task_id"), listOf(taskId.toString()))
}
