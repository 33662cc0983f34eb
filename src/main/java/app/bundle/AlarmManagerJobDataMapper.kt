package app.bundle

import android.os.Bundle
import app.mapper.TaskDataMapper
import app.pipeline.PipelineData

/** Puts the task of the pipeline data into the extras of an alarm or job: its id and name. */
class AlarmManagerJobDataMapper : TaskDataMapper<PipelineData, Bundle> {
    override fun map(input: PipelineData): Bundle = Bundle().apply {
        putLong("TASK_ID", input.task.id)
        putString("TASK_NAME", input.task.name)
    }
}

/** Builds the command bundles that the schedulers send to the SDK process. */
class CommandBundleCreator
