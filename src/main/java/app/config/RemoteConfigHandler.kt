/*
 * Turns a remote configuration JSON into stored settings and keeps the task scheduler and trigger
 * manager in step with it. applyConfigJson parses the JSON, adds built-in default tasks to the
 * remote task list, and stores the result. When the config hash is empty or has changed, it
 * records the update time, calls rescheduleTasks and passes the config to the feature toggler.
 * rescheduleTasks syncs scheduler tasks under the scheduler lock, then unregisters every trigger
 * and registers triggers again from the job store's config.
 */
package app.config

import app.fusedlocation.ConfigMapper
import app.monitor.ConfigRepositoryImpl
import app.scheduler.TriggerManager
import app.trigger.TriggerType
import feature.FeatureToggler
import mapper.TaskItemConfigMapper
import config.ConfigDefaults
import config.ConfigParseResult.ConfigParseFailure
import config.ConfigParseResult.ConfigParseSuccess
import config.CrossTaskDelayConfig
import config.MeasurementConfig
import config.TaskConfig
import org.json.JSONObject
import reporting.CrashReporter
import app.storage.SettingsStore
import app.storage.DateTimeRepository

/**
 * Handler for Remote configuration
 */
class RemoteConfigHandler(
    private val configMapper: ConfigMapper,
    override val configRepository: SettingsStore,
    private val taskScheduler: TaskScheduler,
    private val triggerManager: TriggerManager,
    override val dateTimeRepository: DateTimeRepository,
    private val crashReporter: CrashReporter,
    private val taskItemConfigMapper: TaskItemConfigMapper,
    private val featureToggler: FeatureToggler
): BaseConfigHandler(configRepository, dateTimeRepository)  {
    /**
     * An unlocked repository is reset first; either way tasks and triggers are rebuilt from
     * whatever profile the repository then holds.
     */
    override fun ensureConfigLoaded() {
        if(!configRepository.isLocked()) {
            configRepository.reset()
        }

        rescheduleTasks()
    }

    /**
     * Applies configuration from JSON
     */
    override fun applyConfigJson(configJson: String) {
        when (val parseResult = configMapper.parse(configJson)) {
            is ConfigParseSuccess -> {
                val configJsonObject = JSONObject(configJson)
                val formatConfig  = configJsonObject.toString(4)

                // Read before applyConfig, so its hash belongs to the previously stored set and
                // can serve the change check below.
                val oldDefaultSet = configRepository.getDefaultSet()

                // get the locked set and default task items
                val remoteConfig = parseResult.config
                // The remote cross-task delay config is kept as is; the default TaskConfig only
                // contributes tasks.
                val lockedTaskConfig = remoteConfig.taskConfig.crossTaskDelayConfig
                MeasurementConfig.createDefault()
                val defaultTaskConfig = TaskConfig(
                    crossTaskDelayConfig = CrossTaskDelayConfig(),
                    tasks = ConfigDefaults.DEFAULT_TASKS,
                    useTelephonyCallState = true
                )

                // check there aren't any dupes of default items and session overrides - if so use overrides
                val defaultItemsToUse = remoteConfig.taskConfig.tasks.toMutableList()

                // we only want to apply the new set of items which arent duplicates of overrides
                for (defaultItem in defaultTaskConfig.tasks) {
                    // Remote tasks win on name clashes: remote A and B with defaults B and C give
                    // A, remote B, then C.
                    if (defaultItemsToUse.none { it.name == defaultItem.name }) {
                        defaultItemsToUse.add(defaultItem)
                    }
                }

                // apply the updated task config with the new items while retaining the old items
                val resultTaskConfig = remoteConfig.copy(
                    taskConfig = TaskConfig(
                        crossTaskDelayConfig = lockedTaskConfig,
                        tasks = defaultItemsToUse,
                        useTelephonyCallState = remoteConfig.taskConfig.useTelephonyCallState
                    )
                )

                // wrap the new set in a success object
                val applyResult = ConfigParseSuccess(resultTaskConfig)
                configRepository.applyConfig(applyResult)

                // only act when the config has no hash or its hash changed
                if (remoteConfig.configHash.isEmpty() || remoteConfig.configHash != oldDefaultSet.configHash) {
                    // Record the update time when the config has a hash
                    val hash = applyResult.config.configHash
                    // A null or empty hash leaves the stored time alone. Old hash x and new hash y
                    // records the time; an unchanged non-empty hash skips this whole block.
                    if (hash?.isNotEmpty() ?: false) {
                        recordLastUpdate()
                    }

                    rescheduleTasks()
                    featureToggler.applyRemoteConfig(applyResult.config)
                }
            }

            is ConfigParseFailure -> {
                val message = parseResult.error

                // On a parse failure nothing is stored, and the raw JSON goes into the report
                // message.
                crashReporter.reportWithMessage(
                    e = message,
                    message = "Unable to initialise config: $configJson"
                )
            }
        }
    }

    override fun recordLastUpdate() {
        // The current time in milliseconds is stored under the key that getTriggerName returns.
        configRepository.putLong(getTriggerName(), dateTimeRepository.getCurrentTimeMillis())
    }

    override fun getTriggerName(): String {
        return "back"
    }

    override fun clearState() {
    }

    /**
     * Scheduler tasks come from the repository profile. Triggers are rebuilt afterwards from the
     * trigger manager's job store.
     */
    fun rescheduleTasks() {
        // First process task changes
        val jobs = configRepository.getProfile().tasks

        // Convert jobs to tasks and sync with scheduler
        val tasks = jobs.map { taskItemConfigMapper.toTask(it) }

        // The fetch, removal and updates below run as one step for all code that holds this lock.
        synchronized(taskScheduler.lock) {
            val existingTasks = taskScheduler.taskRepository.getAll()
            taskScheduler.removeObsoleteTasks(tasks, existingTasks)

            for (task in tasks) {
                task.log()

                // update tasks that are already known, add the rest
                val existingTask = existingTasks.firstOrNull { it.id == task.id }
                // Tasks match by id. A known task is updated and scheduled with the preconfigured
                // trigger type unless skipScheduling is set.
                if (existingTask != null) {
                    task.log()
                    val updatedTask = taskScheduler.updateTask(task, existingTask)
                    if (!task.schedule.skipScheduling) {
                        taskScheduler.schedule(
                            updatedTask,
                            triggerType = TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER
                        )
                    }
                    continue
                }

                // A task that is not yet known is added only when scheduling is not skipped;
                // otherwise it is just logged.
                if (!task.schedule.skipScheduling) {
                    taskScheduler.addTask(task)
                    continue
                }

                task.log()
            }
        }

        // unregister old triggers
        synchronized(triggerManager.getTriggerStore()) {
            val triggerStore = triggerManager.getTriggerStore()
            // The triggers are copied under the map's own lock, so unregisterTriggers gets a fixed
            // list.
            val registeredTriggers = synchronized(triggerStore.triggers) {
                triggerStore.triggers.values.toList()
            }
            // The snapshot is taken before registration below, so triggers registered later in
            // this method are not removed here.
            triggerManager.unregisterTriggers(registeredTriggers, true)
        }

        // Then process trigger changes
        val taskItemConfigs = (triggerManager.jobStore as ConfigRepositoryImpl)
            .config.taskConfig.tasks
        // jobStore must be a ConfigRepositoryImpl, or this cast throws ClassCastException. These
        // tasks come from its config, not from configRepository.
        val tasksLocal = taskItemConfigs.map {
            triggerManager.serviceLocator.taskItemConfigMapper().toTask(it)
        }

        // Register triggers of new jobs
        synchronized(triggerManager.getTriggerStore()) {
            // Each task registers both its start and its stop triggers.
            tasksLocal.forEach { task ->
                triggerManager.registerTriggers(
                    task.startTriggers)
                triggerManager.registerTriggers(task.stopTriggers)
            }
        }

        val delayConfig = (triggerManager.jobStore as ConfigRepositoryImpl)
            .config.taskConfig.crossTaskDelayConfig
        synchronized(triggerManager.getTriggerStore()) {
            // The triggers of every cross-task delay are created from their definitions and
            // registered too.
            for (delay in delayConfig.delays) {
                val triggers = triggerManager.serviceLocator.triggerFactory().createTriggers(delay.triggers)
                triggerManager.registerTriggers(triggers)
            }
        }
    }
}
