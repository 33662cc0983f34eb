package app.model

/** The job info that a JobScheduler reports when a job finishes. */
class JobInfo
