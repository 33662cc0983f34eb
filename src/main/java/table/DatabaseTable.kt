package table

/**
 * The SDK storage tables. Each constant's name is its table name and the path of its content URI
 * (JobFactory.getContentUri / resolveTableName).
 */
enum class DatabaseTable(columns: String) {
    broadcast_receivers("id TEXT PRIMARY KEY, value TEXT"),
    job_results("id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, task_name TEXT, job_name TEXT, time INTEGER, result TEXT"),
    currently_running_tasks("id INTEGER PRIMARY KEY, name TEXT, data TEXT"),
    scheduled_tasks("id INTEGER PRIMARY KEY, name TEXT, data TEXT"),
    triggers("id TEXT PRIMARY KEY, value TEXT"),
    key_value_data("id TEXT PRIMARY KEY, value TEXT"),
    task_stats("id TEXT PRIMARY KEY, value TEXT");

    val createSql = "CREATE TABLE IF NOT EXISTS $name ($columns)"
}
