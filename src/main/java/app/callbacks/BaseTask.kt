package app.callbacks

import android.os.SystemClock
import app.usage.JobIdFactory

/**
 * A job that TaskExecutor runs: start() runs it on the calling thread until it ends, typeName()
 * names its kind, config is what the executor hands it. ThroughputTask and VideoTestTask extend it.
 */
abstract class BaseTask(val jobIdFactory: JobIdFactory) {
    var config: TaskConfig? = null
    var parentTask: Any? = null
    var listener: TaskListener? = null
    var deviceId: String? = null

    @Volatile
    var isRunning = false
    var taskName = ""
    var startTime = 0L
    var startTimeMs = 0L
    private var jobId = 0L
    private var uniqueId = ""

    abstract fun typeName(): String

    fun name(): String = typeName()

    /** The name the task's results are reported under. */
    open val throughputDownloadName: String get() = typeName()

    open fun start(jobId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        this.jobId = jobId
        this.taskName = taskName
        uniqueId = jobIdFactory.newId()
        startTime = System.currentTimeMillis()
        startTimeMs = SystemClock.elapsedRealtime()
        isRunning = true
    }

    fun jobId(): Long = jobId

    fun uniqueId(): String = uniqueId

    fun taskConfig(): TaskConfig = config ?: throw IllegalStateException("${typeName()} started without config")

    fun elapsedTimeMs(): Long = SystemClock.elapsedRealtime() - startTimeMs

    open fun onTaskCompleted(taskName: String, taskId: Long) {
        isRunning = false
    }

    open fun onTaskFailed(taskName: String, taskId: Long) {
        isRunning = false
    }

    /** Stops the task from outside, e.g. when the executor stops it or the connection changes. */
    open fun onTaskFinished(taskName: String, taskId: Long) {
        isRunning = false
    }
}
