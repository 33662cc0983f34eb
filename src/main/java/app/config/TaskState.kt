package app.config

/**
 * A task's state: the scheduling decision for it (run now, run now ignoring the cross-task delay,
 * do nothing) and, once running, its progress.
 */
enum class TaskState {
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    DO_NOTHING,
    STARTED,
    STOPPED,
    ERROR
}
