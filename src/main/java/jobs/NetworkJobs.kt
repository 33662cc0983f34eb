/*
 * Network probe jobs that each run one measurement and return its JSON; ResultJob.start adds
 * job_id, unique_id and the start time, and turns any thrown exception into the job's error. Most
 * of them target the first throughput server of the task's config, using its host or full URL. The
 * upload job passes that server to SpeedTestRunner through the shared TestPlans.plans map, keyed
 * by task name, and then reads the result its listener captured. The public IP job only reads the
 * repository.
 */
package jobs

import android.app.Application
import app.network.NetworkDependencies
import app.speedtest.throughput.ServiceStateDetector
import app.speedtest.throughput.ConnectionRepository
import app.speedtest.throughput.ContinuousNetworkDetector
import app.storage.NetworkTracker
import app.storage.SettingsStore
import app.streams.StreamUtils
import app.usage.JobIdFactory
import app.location.LocationProvider
import app.speedtest.SpeedTestRunner
import com.raltatia.sdk.data.traceroute.Traceroute
import data.SchedulerInfoRepository
import events.EventRecorder
import measurement.ResultCode
import org.json.JSONObject
import plans.TestPlans
import app.storage.DateTimeRepository
import repository.DevicePublicIpRepository
import results.ResultListener
import results.UploadTestResult
import telephony.TelephonyInfoFactory
import throughput.TestPlan
import throughput.ThroughputTestConfig
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL

/** Sends UDP datagrams to the configured server and counts the echoes and their round trip. */
class UdpJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val dateTimeRepository: DateTimeRepository,
    private val serviceStateDetectorFactory: ServiceStateDetector,
    private val serviceWrapper: TelephonyInfoFactory,
    private val settingsProvider: SettingsStore,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.UDP.name, jobIdFactory) {
    /**
     * Packets go out one at a time, each waiting up to TIMEOUT_MS for a reply before the next is
     * sent, so a silent server takes PACKETS × 10 000 ms = 50 s.
     */
    override fun result(): JSONObject {
        // The server URL needs an explicit port: URL.port is -1 without one, DatagramPacket
        // rejects that, and the job fails.
        val url = URL(serverUrl())
        // The host is resolved once and every packet goes to that address; an unknown host throws
        // and fails the job.
        val address = InetAddress.getByName(url.host)
        var received = 0
        var totalUs = 0L
        // use closes the socket even when send or resolution throws.
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            repeat(PACKETS) { index ->
                val payload = index.toString().toByteArray()
                // The clock starts before send, so each round trip includes sending.
                val start = System.nanoTime()
                socket.send(DatagramPacket(payload, payload.size, address, url.port))
                try {
                    // Any datagram that arrives counts as the echo; it is read into a 64-byte
                    // buffer and not compared with the payload.
                    socket.receive(DatagramPacket(ByteArray(64), 64))
                    // Only answered packets add time, so the average covers echoes only.
                    received++
                    totalUs += (System.nanoTime() - start) / 1_000
                } catch (e: SocketTimeoutException) {
                    // lost
                }
            }
        }
        // The average is integer division, e.g. 3 echoes totalling 4 500 µs give 1 500; -1 marks
        // no echo and avoids dividing by zero.
        return JSONObject().put("server", url.host).put("sent", PACKETS).put("received", received)
            .put("average_rtt_us", if (received > 0) totalUs / received else -1)
    }

    companion object {
        const val PACKETS = 5
    }
}

/** Probes the configured server with growing hop limits. */
class TracerouteJob(
    private val application: Application,
    private val dateTimeRepository: DateTimeRepository,
    private val traceroute: Traceroute,
    private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetectorFactory: ServiceStateDetector,
    private val serviceWrapper: TelephonyInfoFactory,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    private val settingsProvider: SettingsStore,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.TRACEROUTE.name, jobIdFactory) {
    /**
     * Each probe waits TIMEOUT_MS / 10 = 1 000 ms; reached is true only when the last returned
     * hop's second value is true, so an empty list gives hops 0 and reached false.
     */
    override fun result(): JSONObject {
        val host = URL(serverUrl()).host
        val hops = traceroute.trace(host, MAX_HOPS, TIMEOUT_MS / 10)
        return JSONObject().put("server", host).put("hops", hops.size).put("reached", hops.lastOrNull()?.second == true)
    }

    companion object {
        /**
         * The upper limit on hop count handed to trace.
         */
        const val MAX_HOPS = 30
    }
}

/**
 * Runs the upload test (SpeedTestRunner) against the first throughput server of the task's config
 * and reports its bytes and rate, or the stage that failed as the job's error.
 */
class ThroughputUploadJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val connectionRepository: ConnectionRepository,
) : ResultJob(JobType.THROUGHPUT_UPLOAD.name, jobIdFactory) {
    override fun result(): JSONObject {
        // Reads the config directly rather than through serverUrl, because it also needs the
        // server's test type, duration and sampling interval.
        val server = taskConfig().testConfig.throughputTestConfig.servers.firstOrNull()
            ?: throw IllegalStateException("${typeName()} has no server in its config")
        // The plan is stored under taskName, the same name given to ThroughputTestConfig below.
        TestPlans.plans[taskName] = TestPlan(server.testType, server.url, null, server.durationMs, server.samplingIntervalMs)
        // The listener writes here: onError forwards to onComplete, so success and failure both
        // land in ended, and the last call wins.
        var ended: UploadTestResult? = null
        SpeedTestRunner(ThroughputTestConfig(taskName)).apply {
            listener = object : ResultListener {
                override fun onStart(result: UploadTestResult) {}
                override fun onError(result: UploadTestResult) = onComplete(result)
                override fun onComplete(result: UploadTestResult) {
                    ended = result
                }
            }
        }.runTest(application)
        // This assumes runTest has called the listener before it returns; otherwise the !! throws
        // NullPointerException, which ResultJob reports as the job's error.
        val done = ended!!
        // The message names the ResultCode entry whose value matches the status, or shows the raw
        // status when none matches.
        check(done.status == ResultCode.COMPLETED.value) { "Upload failed: " + (ResultCode.entries.firstOrNull { it.value == done.status } ?: done.status) }
        // When peekTask() gives null, JSONObject.put with a null value leaves connection_id out of
        // the result.
        return JSONObject().put("server", done.server).put("bytes", done.bytesTransferred).put("rate_kbps", done.rate)
            .put("dns_lookup_ms", done.dnsLookupTime).put("connect_ms", done.connectTime)
            .put("connection_id", connectionRepository.peekTask()?.id)
    }
}

/** Times the configured throughput server's response: to the status line and to the first byte. */
class ThroughputServerResponseJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val locationRepository: LocationProvider,
    private val connectionRepository: ConnectionRepository,
) : ResultJob(JobType.THROUGHPUT_SERVER_RESPONSE.name, jobIdFactory) {
    /**
     * The clock starts before open, and responseCode connects, sends the request and waits for the
     * status line, so response_ms includes connection setup; first_byte_ms adds reading one body
     * byte.
     */
    override fun result(): JSONObject {
        val url = serverUrl()
        val start = System.nanoTime()
        val connection = open(url)
        try {
            val code = connection.responseCode
            val responseMs = (System.nanoTime() - start) / 1_000_000
            // For 4xx and 5xx codes HttpURLConnection.inputStream throws, so the job fails even
            // though the code was read; an empty body gives read() -1, and the time is still
            // recorded.
            val firstByteMs = connection.inputStream.use { it.read(); (System.nanoTime() - start) / 1_000_000 }
            return JSONObject().put("server", url).put("response_code", code).put("response_ms", responseMs)
                .put("first_byte_ms", firstByteMs)
        } finally {
            // disconnect runs on success and on failure, releasing the connection either way.
            connection.disconnect()
        }
    }
}

/** Checks that the configured throughput server is reachable and how fast it answers. */
class ThroughputIcmpJob(
    private val application: Application,
    private val testFactory: NetworkDependencies,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    private val ttQoSICMPConfigMapper: StreamUtils,
    private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val connectionRepository: ConnectionRepository,
) : ResultJob(JobType.THROUGHPUT_ICMP.name, jobIdFactory) {
    /**
     * The clock starts before getByName, so rtt_us includes name resolution; isReachable returns
     * false when nothing answers within TIMEOUT_MS, and the rtt is then -1.
     */
    override fun result(): JSONObject {
        val host = URL(serverUrl()).host
        val start = System.nanoTime()
        val reachable = InetAddress.getByName(host).isReachable(TIMEOUT_MS)
        return JSONObject().put("server", host).put("reachable", reachable)
            .put("rtt_us", if (reachable) (System.nanoTime() - start) / 1_000 else -1)
    }
}

/** Reports the device's public IPs. */
class PublicIpJob(
    private val publicIpRepository: DevicePublicIpRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val networkRepository: NetworkTracker,
    private val networkStatus: NetworkTracker,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.PUBLIC_IP.name, jobIdFactory) {
    /**
     * transport_type comes from networkStatus, one of the two NetworkTracker references passed in.
     */
    override fun result(): JSONObject = JSONObject()
        .put("public_ips", publicIpRepository.publicIps().joinToString(","))
        .put("transport_type", networkStatus.transportType)
}
