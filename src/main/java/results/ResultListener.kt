package results

/** Hears an upload test start, fail before it begins, or complete. */
interface ResultListener {
    fun onStart(result: ThroughputResult2)
    fun onError(result: ThroughputResult2)
    fun onComplete(result: ThroughputResult2)
}
