package app.callbacks

import app.speedtest.throughput.ThroughputResultData

/** Hears the results of a task's runs. */
interface TaskListener {
    fun onTaskResult(taskName: String, result: ThroughputResultData)
    fun onTaskFinished(taskName: String, result: ThroughputResultData)
}
