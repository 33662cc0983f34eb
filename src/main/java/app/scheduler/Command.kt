package app.scheduler

/** One piece of work that CommandHandler runs for an ExecutionType. */
interface Command {
    fun run()
}
