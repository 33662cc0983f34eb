package measurement

/** Counts rate samples; from the 20th on, add returns the mean of the last ten. */
class SampleCounter {
    private val rates = ArrayList<Double>()

    fun add(rate: Double): Double? {
        rates.add(rate)
        if (rates.size < 20) return null
        return rates.takeLast(10).average()
    }
}
