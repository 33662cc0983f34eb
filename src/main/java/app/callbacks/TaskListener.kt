package app.callbacks

import app.results.VideoTestResult
import app.speedtest.throughput.ThroughputResultData

/** Hears the results of a task's runs. */
interface TaskListener {
    fun onTaskResult(taskName: String, result: ThroughputResultData)
    fun onTaskFinished(taskName: String, result: ThroughputResultData)

    /** The video task's reports, by its result type. */
    fun onProgress(type: String, progress: VideoTestResult.Progress) {}

    fun onResult(type: String, result: VideoTestResult.Completed) {}

    fun onError(type: String, message: String) {}

    /** Another job's result, as its own result type. */
    fun onJobResult(type: String, result: Any) {}
}
