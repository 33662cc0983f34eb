package config

import app.fusedlocation.JobSpecCodec
import mapping.DelayConfigMapper

/** Reads and writes the task part of a config: cross-task delays and tasks. */
class TaskConfigMapper(val crossTaskDelaysMapper: DelayConfigMapper, val taskMapper: JobSpecCodec)
