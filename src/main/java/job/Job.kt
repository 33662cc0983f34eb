package job

/** A job of a task is a BaseTask: TaskExecutor runs it, name() names its JobType. */
typealias Job = app.callbacks.BaseTask
