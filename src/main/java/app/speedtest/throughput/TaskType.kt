package app.speedtest.throughput

/** Kinds of task, by the name TaskExecutor and the results know them. */
enum class TaskType {
    THROUGHPUT_DOWNLOAD,
    VIDEO,
    SEND_RESULTS
}
