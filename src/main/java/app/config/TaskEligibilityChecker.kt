package app.config

import app.tasks.Task
import checker.TriggerChecker
import config.CrossTaskDelay
import app.storage.SettingsStore
import app.storage.DateTimeRepository
import app.storage.ItemRepository
import telephony.TriggerFactory

/**
 * Adjusts a provisional task state using the profile's cross-task delays. The adjustment depends
 * on whether the task is tagged or exclusive.
 */
class TaskEligibilityChecker(
    private val configRepository: SettingsStore,
    private val triggerChecker: TriggerChecker,
    private val triggerFactory: TriggerFactory,
    private val taskRepository: ItemRepository,
    private val dateTimeRepository: DateTimeRepository
) {
    /**
     * Determines the final task state based on profile rules and task properties
     * @param task The task being evaluated
     * @param state The provisional task state before profile adjustments
     * @return The adjusted task state based on profile rules
     */
    fun resolveTaskState(task: Task, state: TaskState): TaskState {
        task.log()

        // Tagged tasks ignore the delay only when every delay with a matching tag is satisfied,
        // otherwise they do not operate at all
        if (!task.exclusive && task.requiredTags.isNotEmpty()) {
            // Only the two immediate states are adjusted, and every other state passes through
            // unchanged.
            val executeImmediately = state == TaskState.EXECUTE_IMMEDIATELY ||
                    state == TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY

            if (executeImmediately) {
                // Check if there are any delays defined in the profile
                if (configRepository.getProfile().crossTaskDelayConfig.delays.isEmpty()) {
                    // With no delays in the profile, the state is returned as is.
                    return state
                }

                // Check if task has required tags
                val requiredTags = task.requiredTags
                if (requiredTags.isEmpty()) {
                    return TaskState.DO_NOTHING
                }

                // Check each delay in the profile
                for (delay in configRepository.getProfile().crossTaskDelayConfig.delays) {
                    // Untagged delays only apply to exclusive tasks, so they are skipped here.
                    if (delay.tag.isBlank()) {
                        continue
                    }

                    task.log()

                    // Check if delay's tag matches any of the required tags
                    for (requiredTag in requiredTags) {
                        task.log()

                        if (requiredTag == delay.tag) {
                            // Latest execution time among the tasks that carry this tag

                            val selected = taskRepository.getAll().filter { task ->
                                task.requiredTags.contains(requiredTag)
                            }

                            // maxOf throws NoSuchElementException on an empty list, so at least
                            // one stored task must carry this tag. Example: stored executions at
                            // 1000 and 5000 give 5000.
                            val lastExecutionTime = selected.maxOf { it.schedule.lastExecutionTime }

                            // A single unsatisfied matching delay blocks the task.
                            if (!isTriggerSatisfied(delay, task, lastExecutionTime)) {
                                task.log()
                                return TaskState.DO_NOTHING
                            }
                        }
                    }
                }

                // If all triggers are satisfied (or no triggers to check), execute immediately
                task.log()
                // Returned even when the incoming state was plain EXECUTE_IMMEDIATELY.
                return TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            }
        }

        // Exclusive tasks ignore the delay as soon as one untagged delay is satisfied
        if (task.exclusive) {
            val executeImmediately = state == TaskState.EXECUTE_IMMEDIATELY ||
                    state == TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY

            if (executeImmediately && configRepository.getProfile().crossTaskDelayConfig.delays.isNotEmpty()) {
                // Get blank delays
                val blankDelays = configRepository.getProfile().crossTaskDelayConfig.delays.filter { it.tag.isBlank() }

                if (blankDelays.isNotEmpty()) {
                    for (delay in blankDelays) {
                        // Every blank delay measures from the same reference, the repository's
                        // last sync time.
                        val lastSync = taskRepository.getLastSync()

                        if (isTriggerSatisfied(delay, task, lastSync)) {
                            return TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                        }
                    }

                    // Blank delays exist and none is satisfied. With only tagged delays, execution
                    // instead falls through and the state is kept.
                    return TaskState.DO_NOTHING
                }
            }
        }

        // no changes
        return state
    }

    fun isTriggerSatisfied(delay: CrossTaskDelay, task: Task, referenceTime: Long): Boolean {
        task.log()

        // Use the TriggerFactory to create Trigger instances
        val triggers = this.triggerFactory.createTriggers(delay.triggers)
        val triggerResult = triggerChecker.allTriggersMet(task, triggers)

        if (triggerResult == true) {
            // Example: a reference of 10_000 and delayMillis of 5_000 are satisfied from 15_000
            // on, inclusive.
            val dueTime = referenceTime + delay.delayMillis

            dateTimeRepository.getCurrentTimeMillis()
            if (dateTimeRepository.getCurrentTimeMillis() >= dueTime) {
                return true
            }
        }

        return false
    }}
