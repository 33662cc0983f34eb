package results

/** A read of the stored results: prepare() loads them into results. */
class ResultSession(private val store: ResultStore) {
    var results: List<TestResult> = emptyList()

    fun prepare() {
        results = store.all()
    }
}
