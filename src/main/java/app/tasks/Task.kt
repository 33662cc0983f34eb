package app.tasks

import android.util.Log
import app.callbacks.BaseTask
import app.callbacks.TaskListener
import app.config.DataUsageLimits
import app.config.TaskConfigProvider
import app.config.TaskState
import app.monitor.ConsentRepositoryImpl
import app.monitor.TaskStorage
import app.monitor.Trigger
import app.results.VideoTestResult
import app.speedtest.throughput.ThroughputResultData
import app.stats.TaskStats
import app.stats.TaskStatsFactory
import app.storage.DateTimeRepository
import app.storage.NetworkTracker
import app.storage.SettingsStore
import app.system.SystemStatus
import config.ConfigOverrides
import entity.JobResultRow
import schedule.Schedule

/**
 * A unit of SDK work: its jobs ([tasks]) run in order when the [schedule] is due and the
 * [executionTriggers] are met; the [interruptionTriggers] stop it. Each job's result is stored in
 * [jobResultsRepository]. [taskId] is the task's name.
 */
data class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executionTriggers: List<Trigger>,
    val interruptionTriggers: List<Trigger>,
    val schedule: Schedule,
    val tasks: List<BaseTask>,
    val jobResultsRepository: TaskStorage,
    val taskStatsRepository: TaskStatsFactory,
    val consentRepository: ConsentRepositoryImpl,
    val networkRepository: NetworkTracker,
    val dateTimeRepository: DateTimeRepository,
    val systemStatusRepository: SystemStatus,
    val configRepository: SettingsStore,
    val uploadRepository: TaskStorage,
    var listener: Listener? = null,
    val isStarted: Boolean = false,
    val isRunning: Boolean = false,
    val exclusive: Boolean = false,
    val rescheduleOnFail: String = "",
    val createdAt: Long = 0L,
    val lastRunAt: Long = 0L,
    val configOverrides: ConfigOverrides? = null,
    val isNetworkIntensive: Boolean = false,
    val dataUsageLimits: DataUsageLimits? = null,
    val priority: Int = 0,
    val crossTaskDelayGroups: List<String>? = null,
) : TaskListener {

    /** Hears a task start. */
    fun interface Listener {
        fun onTaskStarted(taskId: String, task: Task)
    }

    @Volatile
    var state: TaskState = TaskState.DO_NOTHING
    var stats: TaskStats? = null

    val taskId: String get() = name
    val jobs: List<BaseTask> get() = tasks
    val reference: String get() = dataEndpoint
    val startTriggers: List<Trigger> get() = executionTriggers
    val stopTriggers: List<Trigger> get() = interruptionTriggers
    val requiredTags: List<String> get() = crossTaskDelayGroups ?: emptyList()
    val startFlag: Boolean get() = isStarted
    val statusSource: ConsentRepositoryImpl get() = consentRepository
    val statsFactory: TaskStatsFactory get() = taskStatsRepository
    val configProvider: TaskConfigProvider get() = TaskConfigProvider(configRepository)
    val config: app.callbacks.TaskConfig get() = configProvider.configFor(name)

    init {
        tasks.forEach { it.listener = this }
    }

    /** Checks that the task can be handed to a scheduler. */
    fun validate() {
        check(name.isNotEmpty()) { "Task without a name" }
    }

    fun log() = Log.d("Task", toString())

    fun logState() = Log.d("Task", "$name: $state")

    /** Stops the running jobs; the task ends STOPPED. */
    fun stop(interrupt: Boolean) {
        state = TaskState.STOPPED
        if (interrupt) tasks.filter { it.isRunning }.forEach { it.onTaskFinished(name, id) }
    }

    fun cancel(interrupt: Boolean) = stop(interrupt)

    fun clearRunState() {
        state = TaskState.DO_NOTHING
    }

    /** Called before a SEND_RESULTS job runs: counts the task's traffic so far into its stats. */
    fun beforeSendResults() {
        stats?.let { it.endTimeMs = System.currentTimeMillis() }
    }

    /** The download's result is stored once, with its FINISH event, by onTaskFinished. */
    override fun onTaskResult(taskName: String, result: ThroughputResultData) {}

    override fun onTaskFinished(taskName: String, result: ThroughputResultData) = store(taskName, result)

    override fun onResult(type: String, result: VideoTestResult.Completed) = store(type, result)

    override fun onError(type: String, message: String) = store(type, message)

    override fun onJobResult(type: String, result: Any) = store(type, result)

    private fun store(jobName: String, result: Any) {
        jobResultsRepository.saveResult(
            JobResultRow(null, id, name, jobName, dateTimeRepository.getCurrentTimeMillis(), result.toString())
        )
    }
}
