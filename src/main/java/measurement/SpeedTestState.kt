package measurement

import android.net.TrafficStats
import android.os.SystemClock
import java.net.HttpURLConnection
import java.net.URLConnection
import java.security.SecureRandom
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/** State shared by the upload and download throughput tests; one test runs at a time. */
object SpeedTestState {
    const val BYTE_COUNT_ERROR = -32768L

    val connectionChanged = AtomicBoolean(false)
    val responseReceived = AtomicBoolean(false)

    var samplingEnabled = false
    var samplingPeriod = 0L
    var startNanos = 0L
    var endNanos = 0L
    var writeStartNanos = 0L
    var bytesWritten = 0L
    var bytesRead = 0L
    var samples: MutableList<MeasurementResult.Sample> = ArrayList()
    val sampler = Sampler()
    var chunkSize = 4096
    var bufferSize = 8192

    /** A rate found while the transfer runs; any non-zero value ends the transfer loop. */
    @Volatile
    var continuousRate = 0.0

    private val timer = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "SPEED-TEST-SAMPLER").apply { isDaemon = true }
    }

    /** Records the bytes moved so far every samplingPeriod ms while active. */
    class Sampler : Runnable {
        @Volatile
        var active = false
        var startMs = 0L
        var future: ScheduledFuture<*>? = null

        override fun run() {
            if (active) {
                synchronized(samples) {
                    samples.add(MeasurementResult.Sample(SystemClock.elapsedRealtime() - startMs, bytesWritten + bytesRead))
                }
            }
        }
    }

    fun startSampling(sampler: Sampler) {
        stopSampling(sampler)
        sampler.startMs = SystemClock.elapsedRealtime()
        sampler.active = true
        sampler.future = timer.scheduleAtFixedRate(sampler, samplingPeriod, samplingPeriod, TimeUnit.MILLISECONDS)
    }

    fun stopSampling(sampler: Sampler) {
        sampler.active = false
        sampler.future?.cancel(false)
        sampler.future = null
    }

    fun setSamplingActive(active: Boolean) {
        sampler.active = active
    }

    fun reset() {
        connectionChanged.set(false)
        bytesWritten = 0L
        bytesRead = 0L
        continuousRate = 0.0
    }

    /** Makes the POST connection for an upload: TLS for https, chunked body, the plan's headers. */
    fun prepareConnection(connection: URLConnection, uploadBytes: Int, requestProperty: Map<String, String>?): HttpURLConnection {
        if (connection is HttpsURLConnection) {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, null, SecureRandom())
            connection.sslSocketFactory = sslContext.socketFactory
        }
        val http = connection as HttpURLConnection
        http.connectTimeout = 10000
        http.readTimeout = 10000
        http.doOutput = true
        http.requestMethod = "POST"
        http.setRequestProperty("Content-Type", "application/octet-stream")
        requestProperty?.forEach { (key, value) -> http.setRequestProperty(key, value) }
        http.setChunkedStreamingMode(chunkSize)
        return http
    }

    /** One slot per chunk of the upload, all holding the same random chunk. */
    fun createBuffers(uploadBytes: Int): Array<ByteArray> {
        val chunk = ByteArray(chunkSize)
        Random().nextBytes(chunk)
        val count = maxOf(1, (uploadBytes + chunkSize - 1) / chunkSize)
        return Array(count) { chunk }
    }

    /**
     * Bytes received (rx) or sent so far: the app's counter in mode 1, the device's in mode 2, and
     * the test's own count in mode 3. BYTE_COUNT_ERROR when the counter can't be read.
     */
    fun readByteCount(rx: Boolean, mode: Int, uid: Int): Long {
        val count = when (mode) {
            1 -> if (rx) TrafficStats.getUidRxBytes(uid) else TrafficStats.getUidTxBytes(uid)
            2 -> if (rx) TrafficStats.getTotalRxBytes() else TrafficStats.getTotalTxBytes()
            else -> if (rx) bytesRead else bytesWritten
        }
        return if (count < 0L) BYTE_COUNT_ERROR else count
    }

    /** Upload result: the rate over the written bytes from the first write to endNanos. */
    fun computeResult(result: MeasurementResult, responseCode: Int, writeStartNs: Long, startBytes: Long,
                      totalBytes: Int, connection: HttpURLConnection) {
        if (responseCode !in 200..299) {
            result.status = ResultCode.UPLOAD_RESPONSE_ERROR.value
            return
        }
        result.bytesTransferred = maxOf(bytesWritten, totalBytes.toLong())
        result.rate = rate(result.bytesTransferred, endNanos - writeStartNs)
        result.status = ResultCode.COMPLETED.value
    }

    /** Download result: bytes from the counter of the mode over the time of the read loop. */
    fun calculateResult(startNs: Long, endNs: Long, startBytes: Long, mode: Int, uid: Int, bytesRead: Long,
                        downloadBytes: Int, result: MeasurementResult) {
        val endBytes = readByteCount(true, mode, uid)
        result.bytesTransferred = if (mode == 3 || endBytes == BYTE_COUNT_ERROR) bytesRead else endBytes - startBytes
        result.rate = rate(result.bytesTransferred, endNs - startNs)
        result.status = ResultCode.COMPLETED.value
    }

    private fun rate(bytes: Long, nanos: Long): Double =
        if (nanos <= 0L) 0.0 else bytes * 8.0 / (nanos / 1_000_000.0)

    /**
     * Waits until the counter (or, without one, the write loop's count) shows every planned byte
     * sent, then stamps endNanos. Ends
     * with TIMEOUT at the deadline; a response from the server means every byte arrived.
     */
    class UploadTask(private val deadline: Long, private val bytes: Int, private val mode: Int, private val uid: Int,
                     private val startBytes: Long) : Callable<ResultCode> {
        override fun call(): ResultCode {
            while (true) {
                val count = readByteCount(false, mode, uid)
                // Without the counter (as for downloads) the bytes the write loop counted are used.
                val sent = if (count == BYTE_COUNT_ERROR || startBytes == BYTE_COUNT_ERROR) bytesWritten else count - startBytes
                if (sent >= bytes || responseReceived.get()) {
                    endNanos = SystemClock.elapsedRealtimeNanos()
                    return ResultCode.COMPLETED
                }
                if (SystemClock.elapsedRealtime() >= deadline) return ResultCode.TIMEOUT
                Thread.sleep(5)
            }
        }
    }
}
