package app.device

/** Bandwidth meter: adds up the bytes a data source moved and the time it took. */
class DefaultBandwidthMeter {
    var bytes = 0L
    var elapsedMs = 0L

    fun onTransfer(bytes: Long, elapsedMs: Long) {
        this.bytes += bytes
        this.elapsedMs += elapsedMs
    }

    /** Kilobits per second so far, 0 before any transfer. */
    fun bitrateEstimate(): Double = if (elapsedMs <= 0L) 0.0 else bytes * 8.0 / elapsedMs
}
