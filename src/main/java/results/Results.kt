package results

/** A job's result as shared under ResultKey.JOB_RESULT. */
open class JobResult

/** A video test's result as shared under ResultKey.VIDEO. */
open class VideoResult
