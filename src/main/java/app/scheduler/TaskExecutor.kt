/*
 * Runs tasks on a thread pool. scheduleTask submits a PipelineRunnable and keeps its Future under
 * the task's taskId, and stopTask stops a started task, then cancels and drops that Future. The
 * runnable waits until the start time, marks the task started and records starting traffic
 * figures. It then runs each child task in order with the config looked up for the task. The three
 * methods share the futures map and synchronize on it.
 */
package app.scheduler

import android.os.Looper
import app.tasks.Task
import app.config.TaskState
import app.speedtest.throughput.TaskType
import app.stats.TaskStats
import app.storage.DateTimeRepository
import java.util.concurrent.ExecutorService
import java.util.HashMap
import java.util.concurrent.Future

class TaskExecutor constructor(
    executorService: ExecutorService,
    val dateTimeRepository: DateTimeRepository
) : ExecutionPipeline {

    val executor: java.util.concurrent.ExecutorService = executorService

    /**
     * Always true here, so every run prepares a looper when its thread lacks one and quits it at
     * the end.
     */
    val prepareLooper = true

    var futures = HashMap<String, Future<*>>()

    override fun cancelTask(task: Task) {
        // Forgets the task's future without cancelling it
        synchronized(futures) {
            futures.remove(task.taskId)
        }
    }

    override fun scheduleTask(task: Task, ignoreDelay: Boolean) {
        // Keeps the submitted future by task name
        synchronized(futures) {
            // Scheduling the same taskId again replaces the stored Future without cancelling the
            // first one.
            futures[task.taskId] = executor.submit(
                PipelineRunnable(
                    task,
                    ignoreDelay,
                    dateTimeRepository,
                    prepareLooper
                )
            )
        }
    }

    override fun stopTask(task: Task) {
        task.validate()

        // Stops task from running immediately
        if (task.state == TaskState.STARTED) {
            task.validate()
            task.stop(true)
        } else {
            task.validate()
        }
        // Cancels the running future and forgets it
        synchronized(futures) {
            // cancel(true) interrupts a worker still sleeping in run, which ends its wait with an
            // InterruptedException.
            futures[task.taskId]?.cancel(true)
            futures.remove(task.taskId)
        }

    }

    class PipelineRunnable(
        val task: Task,
        val skipDelay: Boolean,
        val dateTimeRepository: DateTimeRepository,
        val prepareLooper: Boolean
    ) : Runnable {
        override fun run() {

            if (prepareLooper && Looper.myLooper() == null) {
                Looper.prepare()
            }
            task.validate()

            // A start time 5000 ms after now gives a 5000 ms sleep. A start time already passed
            // gives a negative delay and no sleep.
            val startDelay = if (skipDelay) {
                0L
            } else {
                task.schedule.startTimeMs - System.currentTimeMillis()
            }

            task.validate()

            if (startDelay > 0) Thread.sleep(startDelay)

            // A task that is already STARTED is not run a second time, and only the looper step
            // below still happens.
            if (task.state == TaskState.STARTED) {
                task.validate()
            } else {
                task.state = TaskState.STARTED
                task.listener?.onTaskStarted(task.taskId, task)

                // Record the starting figures for this run
                val status = task.statusSource.getStatus() ?: false
                val statsFactory = task.statsFactory
                val stats = TaskStats(
                    statsFactory.statsReader,
                    statsFactory.clock,
                    statsFactory.deviceInfo,
                    statsFactory.networkInfo,
                    task.taskId,
                    status,
                    statsFactory.settings,
                    task.startFlag
                )
                task.stats = stats
                stats.startReceivedBytes = stats.statsReader.receivedBytes(stats.uid)
                stats.startSentBytes = stats.statsReader.sentBytes(stats.uid)
                stats.startTotalBytes = stats.statsReader.totalBytes(stats.uid)
                stats.startTimeMs = System.currentTimeMillis()

                // Every child gets its parent before any child starts.
                for (childTask in task.tasks) {
                    childTask.parentTask = task
                }

                val configProvider = task.configProvider

                // Execute tasks
                val taskName = task.taskId.replace(
                    "manual-task-",
                    ""
                )

                // Removing the manual-task- prefix makes a manual run use the same config as the
                // plain task, so manual-task-x and x both read the config for x.
                val taskConfig = configProvider.configFor(taskName)

                for (childTask in task.tasks) {
                    childTask.config = taskConfig

                    task.validate()
                    childTask.typeName()
                    // beforeSendResults runs before the state check below, so it is called even
                    // after the task has errored or stopped.
                    if (childTask.typeName() == TaskType.SEND_RESULTS.name) {
                        task.beforeSendResults()
                    }

                    /**
                     * Skip running other tasks if error-ed or stopped
                     */
                    if (task.state == TaskState.ERROR || task.state == TaskState.STOPPED) {
                        // continue keeps visiting later children, so a later SEND_RESULTS child
                        // still triggers beforeSendResults.
                        continue
                    }

                    task.validate()
                    childTask.typeName()
                    // Run child task and wait for complete
                    childTask.start(
                        task.id,
                        task.taskId,
                        task.reference,
                        task.schedule.mode
                    )
                }
            }

            // The thread's looper is quit after the run, whether this run prepared it or an
            // earlier one did.
            if (prepareLooper) {
                val myLooper = Looper.myLooper()
                if (myLooper != null) {
                    myLooper.quit()
                }
            }
        }
    }
}
