package app.config

import android.os.Bundle
import app.schedule.ScheduleType
import app.scheduler.ExecutionManager
import app.storage.ItemRepository
import app.scheduler.TriggerManager
import app.tasks.Task
import app.trigger.DataSource
import app.trigger.TriggerType
import app.trigger.base.TriggerHub
import device.info.ServiceLocator
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

/** The scheduler's tasks, one per name, and the time of the last run. */
class TaskRepository : ItemRepository {
    private val tasks = LinkedHashMap<String, Task>()

    @Volatile
    private var lastSync = 0L

    @Synchronized
    override fun getAll(): ArrayList<Task> = ArrayList(tasks.values)

    @Synchronized
    fun find(name: String): Task? = tasks[name]

    @Synchronized
    fun save(task: Task) {
        tasks[task.name] = task
    }

    @Synchronized
    fun remove(task: Task) {
        tasks.remove(task.name)
    }

    override fun getLastSync(): Long = lastSync

    override fun setLastSync(timestamp: Long) {
        lastSync = timestamp
    }

    override fun countItems(item: Task): Int = if (hasItem(item)) 1 else 0

    /** Tasks that have not run yet. */
    override fun getPending(): ArrayList<*> = ArrayList(getAll().filter { it.schedule.lastExecutionTime == 0L })

    override fun getCompleted(): ArrayList<*> = ArrayList(getAll().filter { it.schedule.lastExecutionTime > 0L })

    override fun getFailed(): ArrayList<*> = ArrayList(getAll().filter { it.state == TaskState.ERROR })

    override fun getItemTime(item: Task): Long = findItem(item)?.schedule?.lastExecutionTime ?: 0L

    override fun getItemSize(item: Task): Long = item.tasks.size.toLong()

    override fun hasItem(item: Task): Boolean = findItem(item) != null

    override fun findItem(item: Task): Task? = find(item.name)

    override fun indexOfItem(item: Task): Int = getAll().indexOfFirst { it.name == item.name }

    override fun getItemId(item: Task): Long = item.id

    override fun removeItem(item: Task): Task? = findItem(item)?.also { remove(it) }

    /** A repeating task whose period has passed since its last run. */
    override fun isStale(item: Task): Boolean = item.schedule.repeatPeriodMs > 0 &&
        System.currentTimeMillis() - getItemTime(item) > item.schedule.repeatPeriodMs

    override fun priorityOf(item: Task): Int = item.priority
}

/**
 * The SDK's task manager. A task whose execution triggers are met is handed to the execution
 * manager; one still waiting for them is kept in [scheduledTasks] and its triggers registered, and
 * when they change it is handed on then. A running task whose interruption trigger is met is
 * stopped. A fired alarm or job comes back through [execute].
 */
class TaskScheduler(
    val serviceLocator: ServiceLocator,
    val executionManager: ExecutionManager,
    val taskRepository: TaskRepository,
    val triggerManager: TriggerManager,
) : TriggerHub.TriggerListener, app.tasks.Task.Listener {
    val lock = Any()
    val scheduledTasks: MutableList<Task> = CopyOnWriteArrayList()
    val runningTasks: MutableList<Task> = CopyOnWriteArrayList()

    /** Starts scheduling: hears the triggers and schedules the configured tasks. */
    fun start() {
        serviceLocator.triggerMonitor().listeners.let { if (!it.contains(this)) it.add(this) }
        serviceLocator.remoteConfigHandler().ensureConfigLoaded()
    }

    fun schedule(newTask: Task, ignoreDelay: Boolean = false, triggerType: TriggerType) {
        val task = triggerManager.enrichTask(newTask)
        task.validate()
        task.listener = this
        synchronized(lock) {
            taskRepository.save(task)
            scheduledTasks.removeAll { it.name == task.name }
            scheduledTasks.add(task)
        }
        TriggerManager.registerTriggers(triggerManager, task.executionTriggers + task.interruptionTriggers)
        if (task.executionTriggers.all { it.isMet(task) }) {
            executionManager.schedule(task, ignoreDelay)
        }
    }

    fun addTask(task: Task) = schedule(task, false, TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)

    /** The new form of a known task takes its place; its last run time stays. */
    fun updateTask(task: Task, existingTask: Task): Task {
        executionManager.cancel(existingTask)
        return task.copy(schedule = task.schedule.copy(lastExecutionTime = existingTask.schedule.lastExecutionTime))
            .also { taskRepository.save(it) }
    }

    /** Cancels and forgets the configured tasks that the new config no longer has. */
    fun removeObsoleteTasks(tasks: List<Task>, existingTasks: List<Task>) {
        existingTasks.filter { old -> !old.schedule.mode && tasks.none { it.name == old.name } }.forEach {
            executionManager.cancel(it)
            taskRepository.remove(it)
            scheduledTasks.remove(it)
        }
    }

    /**
     * Arms the known tasks again, each in place of its old alarm or job; a one-shot task that has
     * run is not re-armed.
     */
    fun rescheduleTasks(triggerType: TriggerType) {
        taskRepository.getAll().filter {
            it.schedule.repeatPeriodMs > 0 || it.schedule.type == ScheduleType.EVENT_BASED || it.schedule.lastExecutionTime == 0L
        }.forEach {
            executionManager.pipelineFor(it).cancelTask(it)
            schedule(it, false, triggerType)
        }
    }

    /** Cancels every pending alarm and job; with [stopRunning] the running tasks are stopped too. */
    fun stopScheduling(stopRunning: Boolean) {
        taskRepository.getAll().forEach { executionManager.cancel(it) }
        if (stopRunning) runningTasks.forEach { executionManager.unschedule(it) }
    }

    /**
     * Runs the task that a fired alarm or job names, if its execution triggers are met (a repeating
     * one once its period has passed since its last run), and waits for it. A task that its
     * interruption triggers stop keeps its STOPPED state and waits for its execution triggers again.
     */
    fun execute(extras: Bundle?) {
        val task = extras?.getString("TASK_NAME")?.let { taskRepository.find(it) } ?: return
        if (!task.executionTriggers.all { it.isMet(task) }) return
        if (task.schedule.repeatPeriodMs > 0 && !taskRepository.isStale(task)) return
        if (serviceLocator.taskEligibilityChecker().resolveTaskState(task, TaskState.EXECUTE_IMMEDIATELY) == TaskState.DO_NOTHING) return
        executionManager.taskExecutor.scheduleTask(task, true)
        try {
            executionManager.taskExecutor.futures[task.taskId]?.get()
        } catch (e: CancellationException) {
            runningTasks.remove(task)
            scheduledTasks.add(task)
            return
        }
        val now = serviceLocator.dateTimeRepository().getCurrentTimeMillis()
        taskRepository.setLastSync(now)
        taskRepository.save(task.copy(schedule = task.schedule.copy(lastExecutionTime = now)).also { it.listener = this })
        runningTasks.remove(task)
    }

    override fun onTaskStarted(taskId: String, task: Task) {
        scheduledTasks.remove(task)
        runningTasks.add(task)
    }

    override fun onStateChanged(dataSource: DataSource) {
        scheduledTasks.filter { task -> task.executionTriggers.any { it.source == dataSource } }
            .filter { task -> task.executionTriggers.all { it.isMet(task) } }
            .forEach { executionManager.schedule(it, false) }
        runningTasks.filter { task -> task.interruptionTriggers.any { it.source == dataSource && it.isMet(task) } }
            .forEach { executionManager.unschedule(it) }
    }
}
