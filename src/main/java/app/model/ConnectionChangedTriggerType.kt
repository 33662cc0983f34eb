package app.model

/** The job info that a JobScheduler2 reports when a job finishes. */
class ConnectionChangedTriggerType
