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

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface FailureListener {
    fun onFailure(exception: Exception)
}

interface CancelListener {
    fun onCanceled()
}

/** The producer's side of a PendingTask: the first result or exception set wins. */
class CompletionSource : PendingTask {
    private var complete = false
    private var result: Any? = null
    private var exception: Exception? = null

    fun setResult(result: Any?) {
        check(trySetResult(result)) { "Task is already complete" }
    }

    @Synchronized
    fun trySetResult(result: Any?): Boolean {
        if (complete) return false
        complete = true
        this.result = result
        return true
    }

    @Synchronized
    fun trySetException(exception: Exception): Boolean {
        if (complete) return false
        complete = true
        this.exception = exception
        return true
    }

    @Synchronized
    override fun isComplete() = complete

    @Synchronized
    override fun isSuccessful() = complete && exception == null

    @Synchronized
    override fun getResult() = result

    @Synchronized
    override fun getException() = exception
}

object TaskUtils {
    /** A task that has already succeeded with [result]. */
    @JvmStatic
    fun completed(result: Any?): PendingTask = CompletionSource().apply { setResult(result) }
}
