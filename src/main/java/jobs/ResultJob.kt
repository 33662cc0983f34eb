package jobs

import app.callbacks.BaseTask
import app.usage.JobIdFactory
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * A job that runs on the calling thread when its task starts it and reports one result to the
 * task: the JSON that [result] gives, or the error that it throws.
 */
abstract class ResultJob(private val type: String, jobIdFactory: JobIdFactory) : BaseTask(jobIdFactory) {

    override fun typeName(): String = type

    protected abstract fun result(): JSONObject

    override fun start(jobId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.start(jobId, taskName, dataEndpoint, isManual)
        try {
            listener?.onJobResult(type, result().put("job_id", jobId).put("unique_id", uniqueId()).put("time", startTime))
            onTaskCompleted(taskName, jobId)
        } catch (e: Exception) {
            listener?.onError(type, e.toString())
            onTaskFailed(taskName, jobId)
        }
    }

    /** The first server of the task's throughput config. */
    protected fun serverUrl(): String = taskConfig().testConfig.throughputTestConfig.servers.firstOrNull()?.url
        ?: throw IllegalStateException("$type has no server in its config")

    /** Opens [url] with the SDK's timeouts. */
    protected fun open(url: String): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = TIMEOUT_MS
        readTimeout = TIMEOUT_MS
    }

    /** Reads [connection]'s body to its end: the byte count and ms to the first byte. */
    protected fun download(connection: HttpURLConnection, start: Long): Pair<Long, Long> {
        var bytes = 0L
        var firstByteMs = -1L
        connection.inputStream.use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (firstByteMs < 0) firstByteMs = (System.nanoTime() - start) / 1_000_000
                bytes += read
            }
        }
        return bytes to firstByteMs
    }

    /** POSTs [size] zero bytes to [url]; returns the response code. */
    protected fun upload(url: String, size: Int): Int {
        val connection = open(url)
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(size)
            connection.outputStream.use { output ->
                val buffer = ByteArray(16 * 1024)
                var left = size
                while (left > 0) {
                    val count = minOf(left, buffer.size)
                    output.write(buffer, 0, count)
                    left -= count
                }
            }
            return connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    protected fun kbps(bytes: Long, ms: Long): Long = if (ms > 0) bytes * 8 / ms else 0

    companion object {
        const val TIMEOUT_MS = 10_000
        const val UPLOAD_BYTES = 256 * 1024
    }
}
