/*
 * Three speed jobs against the first throughput server of the task's config: a timed HTTP
 * download, a timed fixed-size POST, and repeated TCP connects for latency. They rely on
 * ResultJob's open, download, upload and kbps helpers and its TIMEOUT_MS and UPLOAD_BYTES, and any
 * exception they throw becomes the job's error.
 */
package jobs

import android.app.Application
import job.ConnectionSwitcherFactory
import app.network.NetworkDependencies
import app.storage.NetworkTracker
import app.storage.SettingsStore
import app.usage.JobIdFactory
import data.SchedulerInfoRepository
import device.SpeedMeasurementResultMapper
import mapper.LatencyResultItemMapper
import org.json.JSONObject
import app.storage.DateTimeRepository
import speedtest.SpeedTestConfigMapper
import telephony.TelephonyInfoFactory
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/** Downloads from the configured server and reports the rate. */
class DownloadSpeedJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: LatencyResultItemMapper,
    private val speedMeasurementResultMapper: SpeedMeasurementResultMapper,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    private val serviceWrapper: TelephonyInfoFactory,
    private val networkRepository: NetworkTracker,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.DOWNLOAD_SPEED.name, jobIdFactory) {
    override fun result(): JSONObject {
        val url = serverUrl()
        // The clock starts before open, so duration_ms covers connecting as well as the whole
        // body.
        val start = System.nanoTime()
        val connection = open(url)
        // disconnect runs even if reading fails; firstByteMs stays -1 when the body is empty.
        val (bytes, firstByteMs) = try { download(connection, start) } finally { connection.disconnect() }
        val ms = (System.nanoTime() - start) / 1_000_000
        // kbps is bytes × 8 / ms, i.e. kbit/s: 1 250 000 bytes in 1 000 ms give 10 000, and 0 ms
        // gives 0.
        return JSONObject().put("server", url).put("bytes", bytes).put("duration_ms", ms)
            .put("first_byte_ms", firstByteMs).put("speed_kbps", kbps(bytes, ms))
    }
}

/** Uploads to the configured server and reports the rate. */
class UploadSpeedJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: LatencyResultItemMapper,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    private val serviceWrapper: TelephonyInfoFactory,
    private val networkRepository: NetworkTracker,
    private val dateTimeRepository: DateTimeRepository,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val settingsProvider: SettingsStore,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.UPLOAD_SPEED.name, jobIdFactory) {
    override fun result(): JSONObject {
        val url = serverUrl()
        val start = System.nanoTime()
        // upload writes UPLOAD_BYTES (262 144) zero bytes and blocks until the response code
        // arrives, so the time includes the server's reply.
        val code = upload(url, UPLOAD_BYTES)
        val ms = (System.nanoTime() - start) / 1_000_000
        // A non-2xx code fails the job after timing; on success 262 144 bytes in 500 ms give 262
        // 144 × 8 / 500 = 4 194 kbps.
        check(code in 200..299) { "Upload refused: HTTP $code" }
        return JSONObject().put("server", url).put("bytes", UPLOAD_BYTES).put("duration_ms", ms)
            .put("speed_kbps", kbps(UPLOAD_BYTES.toLong(), ms))
    }
}

/** Times TCP connections to the configured server. */
class LatencyJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val networkRepository: NetworkTracker,
    private val serviceWrapper: TelephonyInfoFactory,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: LatencyResultItemMapper,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val settingsProvider: SettingsStore,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.LATENCY.name, jobIdFactory) {
    override fun result(): JSONObject {
        val url = URL(serverUrl())
        // Without an explicit port the scheme's default is used, e.g. 443 for https.
        val port = if (url.port > 0) url.port else url.defaultPort
        val times = (1..PINGS).map {
            val start = System.nanoTime()
            // Each attempt opens a fresh socket, which use closes; one failed or timed-out connect
            // throws and fails the whole job.
            Socket().use { it.connect(InetSocketAddress(url.host, port), TIMEOUT_MS) }
            (System.nanoTime() - start) / 1_000
        }
        // Times are in µs and the average is truncated, e.g. 1 200, 1 500 and 1 900 give min 1
        // 200, max 1 900 and average 1 533.
        return JSONObject().put("server", url.host).put("min_us", times.min()).put("max_us", times.max())
            .put("average_us", times.average().toLong())
    }

    companion object {
        /**
         * Being above zero keeps the list non-empty, so min() and max() cannot throw.
         */
        const val PINGS = 3
    }
}
