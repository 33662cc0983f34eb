package app.storage2

/** The outcome of work that finishes later: successful with a result, or failed. */
interface PendingTask {
    fun isComplete(): Boolean
    fun isSuccessful(): Boolean
    fun getResult(): Any?
    fun getException(): Exception?
}

/** Runs when a task finishes and turns it into the next result. */
interface TaskContinuation {
    fun then(task: PendingTask): Any?
}

/** Told when a task finishes, whether or not it succeeded. */
interface CompleteListener {
    fun onEvent(task: PendingTask)
}

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface FailureListener {
    fun onFailure(exception: Exception)
}

interface CancelListener {
    fun onCanceled()
}

/** A task that has already succeeded. */
private class CompletedTask(private val result: Any?) : PendingTask {
    override fun isComplete() = true

    override fun isSuccessful() = true

    override fun getResult() = result

    override fun getException(): Exception? = null
}

object TaskUtils {
    /** A task that has already succeeded with [result]. */
    @JvmStatic
    fun completed(result: Any?): PendingTask = CompletedTask(result)
}
