package keys

/** Keys of the results that a job run shares with later jobs. */
enum class ResultKey {
    JOB_RESULT,
    VIDEO
}
