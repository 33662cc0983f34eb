/*
 * Turns an execution type plus a Bundle of arguments into one command, runs it on the service
 * locator's executor, then lets the subclass release what kept the work alive. dispatch reads from
 * the bundle only the arguments the chosen command needs. execute hands the command to a worker
 * thread, and finish is called on that thread once run returns. Subclasses fix the parameter type
 * T, which carries the bundle and anything finish needs.
 */
package app.scheduler

import android.os.Bundle
import android.os.Looper
import app.commands.CancelTaskCommand
import app.commands.InitialiseSdkCommand
import app.commands.RescheduleTasksCommand
import app.commands.ScheduleTaskCommand
import app.commands.SetAppVisibilityCommand
import app.commands.SetCollectionConsentCommand
import app.commands.StartCollectionCommand
import app.commands.StartIfEnabledCommand
import app.commands.StopCollectionCommand
import app.commands.StopSdkCommand
import app.commands.StartSdkCommand
import app.storage.DateTimeRepository
import app.util.logToString
import device.info.ServiceLocator

abstract class CommandHandler<T : CommandHandler.CommandParameters>(
    serviceLocator: ServiceLocator
) {
    val serviceLocator: ServiceLocator = serviceLocator

    /**
     * Subclasses wrap their own source of arguments here, while dispatch reads only bundle.
     */
    abstract class CommandParameters(val bundle: Bundle)

    fun dispatch(executionType: ExecutionType?, commandParameters: T) {
        /**
         * A null type only logs the bundle: no command runs and finish is not called.
         */
        if (executionType == null) {
            commandParameters.bundle.logToString()
            return
        }

        when (executionType) {
            ExecutionType.INITIALISE_SDK -> {
                val apiKey = commandParameters.bundle.getString("API_KEY", "") ?: ""
                // A missing or empty key skips initialisation. The failure is reported and finish
                // is called at once on the calling thread, not on the executor.
                if (apiKey.isEmpty()) {
                    serviceLocator.crashReporter().report("Api key is empty")

                    finish(commandParameters)
                } else {
                    execute(commandParameters, InitialiseSdkCommand(serviceLocator, apiKey))
                }
            }
            // Both execution types run the same start command.
            ExecutionType.INITIALISE_TASKS, ExecutionType.START_MONITORING -> {
                execute(commandParameters, StartCollectionCommand(serviceLocator))
            }
            ExecutionType.STOP_MONITORING -> {
                execute(commandParameters, StopCollectionCommand(serviceLocator))
            }
            ExecutionType.SCHEDULE_TASK -> {
                // getLong gives 0 when the key is absent, and each string read falls back to an
                // empty string.
                val taskId = commandParameters.bundle.getLong("SCHEDULE_TASK_ID")
                val taskType = commandParameters.bundle.getString("SCHEDULE_TASK_TYPE", "") ?: ""
                val scheduleJobName =
                    commandParameters.bundle.getString("SCHEDULE_JOB_NAME", "") ?: ""

                val taskNameOverride =
                    commandParameters.bundle.getString("TASK_NAME_OVERRIDE", "") ?: ""

                // The schedule's start time is the current time, so the new task is due at once.
                execute(
                    commandParameters,
                    ScheduleTaskCommand(
                        serviceLocator,
                        taskId,
                        taskType,
                        scheduleJobName,
                        schedule.Schedule(System.currentTimeMillis()),
                        taskNameOverride
                    )
                )
            }
            ExecutionType.RESCHEDULE_TASKS -> {
                execute(commandParameters, RescheduleTasksCommand(serviceLocator))
            }
            ExecutionType.SET_CONSENT -> {
                val consentGiven = commandParameters.bundle.getBoolean("CONSENT_GIVEN", false)
                execute(commandParameters, SetCollectionConsentCommand(serviceLocator, consentGiven))
            }
            ExecutionType.ENABLE_SDK -> {
                execute(commandParameters, StartSdkCommand(serviceLocator))
            }
            ExecutionType.DISABLE_SDK -> {
                execute(commandParameters, StopSdkCommand(serviceLocator))
            }
            ExecutionType.SET_APP_VISIBLE -> {
                val isVisible = commandParameters.bundle.getBoolean("APP_VISIBLE", false)
                execute(commandParameters, SetAppVisibilityCommand(serviceLocator, isVisible))
            }
            ExecutionType.POKE_SDK_AFTER_UPGRADE -> {
                execute(commandParameters, StartIfEnabledCommand(serviceLocator))
            }
            ExecutionType.STOP_TASK -> {
                val taskName = commandParameters.bundle.getString("TASK_NAME", "") ?: ""
                execute(commandParameters, CancelTaskCommand(serviceLocator, taskName))
            }
            else -> {
            }
        }
    }

    /**
     * Looper.prepare throws if the thread already has a looper, hence the check. Executor threads
     * can be reused and keep a looper from an earlier command.
     */
    fun execute(t: T, command: Command) {
        serviceLocator.executor().execute {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }

            command.run()
            // finish runs only after run returns, on the same worker thread.
            finish(t)
        }
    }

    abstract fun finish(commandParameters: T)
}
