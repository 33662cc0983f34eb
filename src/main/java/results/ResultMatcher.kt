package results

import model.Bucket

object ResultMatcher {
    /** The stored result a marker stands for, or null when it is no longer stored. */
    fun match(results: List<TestResult>, bucket: Bucket): TestResult? = results.firstOrNull { it.id == bucket.resultId }
}
