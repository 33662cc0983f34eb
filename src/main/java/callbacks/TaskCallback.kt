package callbacks

/** Told how a piece of work ended. */
interface TaskCallback {
    fun onComplete()
    fun onFailure()
}
