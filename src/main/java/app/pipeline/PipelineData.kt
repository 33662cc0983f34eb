package app.pipeline

import app.tasks.Task

/** What a scheduled alarm or job carries to the SDK process: the task to run. */
data class PipelineData(val task: Task)
