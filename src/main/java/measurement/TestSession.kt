package measurement

/** Feeds the monitor's rates to its counter; a settled rate ends the continuous test. */
class TestSession {
    var counter = SampleCounter()

    val callback: (Double) -> Unit = { rate ->
        counter.add(rate)?.let { SpeedTestState.continuousRate = it }
    }
}
