package app.scheduler

import android.widget.TextView
import androidx.cardview.widget.CardView
import app.callbacks.BaseTask
import app.callbacks.TaskConfig
import app.fusedlocation.ConfigMapper
import app.monitor.TaskStorage
import app.network.NetworkDependencies
import app.speedtest.throughput.ConnectionDetectorFactory
import app.speedtest.throughput.ConnectionRepository
import app.speedtest.throughput.ContinuousNetworkDetector
import app.speedtest.throughput.ThroughputTask
import app.storage.SettingsStore
import app.usage.JobIdFactory
import device.info.ServiceLocator
import events.EventRecorder
import events.EventRecorderFactory
import jobs.JobType
import permissions.CommonPermissions
import repository.DateTimeRepository
import repository.NetworkStateRepository
import upload.UploadProviderFactory

/**
 * Builds a task's jobs by their type names. The job types whose classes are in the build are
 * built (THROUGHPUT_DOWNLOAD); any other type gives null.
 */
class TaskFactory(val serviceLocator: ServiceLocator) {

    fun configRepository(): SettingsStore = serviceLocator.configRepository()

    fun uploadRepository(): TaskStorage = serviceLocator.taskStorage()

    fun createTask(taskType: String, config: TaskConfig?): BaseTask? =
        JobType.fromName(taskType)?.let { createTask(it, taskType) }?.also { it.config = config }

    fun createTask(type: JobType, taskName: String): BaseTask? = when (type) {
        JobType.THROUGHPUT_DOWNLOAD -> {
            val app = serviceLocator.application()
            val connections = ConnectionRepository(app)
            ThroughputTask(
                app,
                NetworkDependencies(
                    app, CommonPermissions(app), EventRecorderFactory(), ContinuousNetworkDetector(connections, null),
                    ConnectionDetectorFactory(), UploadProviderFactory(), ConfigMapper(CardView(app), TextView(app)),
                    connections, NetworkStateRepository(), null
                ),
                DateTimeRepository(), JobIdFactory(), EventRecorder(), ContinuousNetworkDetector(connections, null),
                ConnectionDetectorFactory(), connections
            )
        }
        else -> null
    }

    companion object {
        /** The name of a task that runs one job on demand. */
        @JvmStatic
        fun customTaskName(jobName: String) = "manual-task-$jobName"
    }
}
