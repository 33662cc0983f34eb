package app.config

/** The task type; the class lives in app.tasks, where the Java storage interfaces name it. */
typealias Task = app.tasks.Task
