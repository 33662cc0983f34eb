package app.scheduler

import android.os.Bundle

/** What a command bundle asks the SDK process to do; carried by name under "EXECUTION_TYPE". */
enum class ExecutionType {
    INITIALISE_SDK,
    INITIALISE_TASKS,
    START_MONITORING,
    STOP_MONITORING,
    SCHEDULE_TASK,
    RESCHEDULE_TASKS,
    SET_CONSENT,
    ENABLE_SDK,
    DISABLE_SDK,
    SET_APP_VISIBLE,
    POKE_SDK_AFTER_UPGRADE,
    STOP_TASK;

    companion object {
        /** The type a bundle carries, or null for none or an unknown name. */
        @JvmStatic
        fun from(bundle: Bundle?): ExecutionType? =
            bundle?.getString("EXECUTION_TYPE")?.let { name -> entries.firstOrNull { it.name == name } }
    }
}
