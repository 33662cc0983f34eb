package mapper

/** Maps job results to and from the job_results rows that TaskStorage keeps. */
class JobResultMapper
