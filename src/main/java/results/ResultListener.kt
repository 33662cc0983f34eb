package results

/** Hears an upload test start, fail before it begins, or complete. */
interface ResultListener {
    fun onStart(result: UploadTestResult)
    fun onError(result: UploadTestResult)
    fun onComplete(result: UploadTestResult)
}
