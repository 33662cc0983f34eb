/*
 * Runs one download throughput measurement as a task and reports it with a log of timed events.
 * start clears the event log, records start and connection events, and registers connection,
 * network and service-state listeners. It then picks a server, maps its test size to a profile,
 * and downloads from the server URL plus the profile path, timing DNS, connect and stream opening.
 * The outcome comes back to this same object through onResult or onError, which store it and
 * release a one-count latch. start waits on that latch, hands the result and the events as JSON to
 * its listener, and unregisters everything in a finally block.
 */
package app.speedtest.throughput

import analytics.AnalyticsEvent
import android.app.Application
import android.content.pm.ApplicationInfo
import android.net.TrafficStats
import android.os.SystemClock
import app.callbacks.BaseTask
import app.network.NetworkDependencies
import app.storage.DateTimeRepository
import app.usage.JobIdFactory
import events.Event
import events.EventRecorder
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import measurement.ContextHolder
import measurement.MeasurementResult
import measurement.ResultCode
import measurement.SpeedTestState
import measurement.TestProfile
import measurement.TestSize
import util.StreamUtils

class ThroughputTask
constructor(
    context: Application,
    private val testFactory: NetworkDependencies,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val connectionRepository: ConnectionRepository) :
    BaseTask(jobIdFactory), ThroughputListener {

    private val appContext = context
    override val throughputDownloadName = TaskType.THROUGHPUT_DOWNLOAD.name
    // Set to an empty result when start begins, then replaced by onResult or onError; createResult
    // reads it only after the latch is released.
    private lateinit var throughputResult: ThroughputResult
    // Count of one, created once per instance: the first onResult or onError releases it, and any
    // later await on this instance returns at once.
    private val resultLatch = CountDownLatch(1)
    // Records the STOP event through onTaskFinished before the connection event, so the log shows
    // the stop first.
    private val networkCallback = object : NetworkConnectionChangedListener {
        override fun onConnectionChanged() {
            // With no current connection only the stop is recorded. The callback stays registered
            // from start until cleanup.
            onTaskFinished(throughputDownloadName, jobId())
            connectionRepository.peekTask()?.let {
                recordConnectionEvent("CONNECTION_CHANGED", it)
            }
        }
    }

    override fun start(jobId: Long,
                                   taskName: String,
                                   dataEndpoint: String,
                                   asyncSupported: Boolean) {
        super.start(jobId, taskName, dataEndpoint, asyncSupported)
        // Clears earlier events so the JSON built later holds only this run's events.
        eventRecorder.reset()
        startTimeMs = SystemClock.elapsedRealtime()
        eventRecorder.record(Event("START", null, elapsedTimeMs()))

        connectionRepository.peekTask()?.let {
            recordConnectionEvent("CONNECTION_DETECTED", it)
        }

        connectionRepository.addListener(networkCallback)
        // Stopped before the listener is replaced so a detector left running by an earlier run
        // restarts with this run's listener.
        continuousNetworkDetector.stop()
        continuousNetworkDetector.listener =
            ContinuousNetworkChangeListener(this, eventRecorder)
        continuousNetworkDetector.start()

        serviceStateDetector.stop()
        serviceStateDetector.listener = ConnectionChangedTriggerType(this, eventRecorder)
        serviceStateDetector.start(appContext)

        val throughputConfig = taskConfig().testConfig.throughputTestConfig
        throughputResult = ThroughputResult()
        val downloadTest = ThroughputDownloadTest(throughputConfig)
        downloadTest.listener = this
        // A null pick means no server is usable: onError then stores an ERROR result and releases
        // the latch, and no download is attempted.
        val server = ListUtils.pick(downloadTest.config.servers)
        if (server == null) {
            downloadTest.listener?.onError(
                ThroughputResult(byteCount = 0L, errorCode = ResultCode.ERROR.value))
        } else {
            // Test sizes without a matching profile give null, which leads to an empty URL path
            // and zero byte counts below.
            val testSpec = when (server.testType) {
                TestSize.MICRO_TEST -> TestProfile.MICRO_TEST
                TestSize.SMALL_TEST -> TestProfile.SMALL_TEST
                TestSize.MEDIUM_TEST -> TestProfile.MEDIUM_TEST
                TestSize.MEDIUM_LARGE_TEST -> TestProfile.MEDIUM_LARGE_TEST
                TestSize.THREE_ONE -> TestProfile.THREE_ONE
                TestSize.LARGE_TEST -> TestProfile.LARGE_TEST
                TestSize.HUGE_TEST -> TestProfile.HUGE_TEST
                TestSize.CONTINUOUS_TEST -> TestProfile.CONTINUOUS_TEST
                TestSize.MASSIVE_TEST2010 -> TestProfile.MASSIVE_TEST2010
                TestSize.MASSIVE_TEST3015 -> TestProfile.MASSIVE_TEST3015
                TestSize.MASSIVE_TEST5025 -> TestProfile.MASSIVE_TEST5025
                TestSize.MASSIVE_TEST205 -> TestProfile.MASSIVE_TEST205
                TestSize.MASSIVE_TEST305 -> TestProfile.MASSIVE_TEST305
                TestSize.MASSIVE_TEST505 -> TestProfile.MASSIVE_TEST505
                TestSize.MASSIVE_TEST3010 -> TestProfile.MASSIVE_TEST3010
                TestSize.MASSIVE_TEST5010 -> TestProfile.MASSIVE_TEST5010
                TestSize.NR_NSA_TEST_10_1 -> TestProfile.NR_NSA_TEST_10_1
                TestSize.NR_NSA_TEST_20_1 -> TestProfile.NR_NSA_TEST_20_1
                TestSize.NR_NSA_TEST_30_1 -> TestProfile.NR_NSA_TEST_30_1
                TestSize.NR_NSA_TEST_50_1 -> TestProfile.NR_NSA_TEST_50_1
                TestSize.CONTINUOUS_TEST_100_50 -> TestProfile.CONTINUOUS_TEST_100_50
                TestSize.CONTINUOUS_TEST_1000_50 -> TestProfile.CONTINUOUS_TEST_1000_50
                TestSize.TWO_TWO -> TestProfile.TWO_TWO
                TestSize.FIVE_TWO -> TestProfile.FIVE_TWO
                TestSize.TEN_TWO -> TestProfile.TEN_TWO
                TestSize.FIVE_FIVE -> TestProfile.FIVE_FIVE
                TestSize.TEN_TEN -> TestProfile.TEN_TEN
                else -> null
            }
            val downloadUrl: String
            val uploadByteCount: Int
            val downloadByteCount: Int
            if (testSpec != null) {
                downloadUrl = testSpec.downloadUrl
                uploadByteCount = testSpec.uploadByteCount
                downloadByteCount = testSpec.downloadByteCount
            } else {
                downloadUrl = ""
                downloadByteCount = 0
                uploadByteCount = 0
            }
            downloadTest.listener?.onProgress(
                ThroughputResult(byteCount = downloadByteCount.toLong(),
                    errorCode = ResultCode.ERROR.value))
            // Status starts as ERROR, so an exception that the catch below does not map, such as
            // an IllegalArgumentException, leaves ERROR as the reported status.
            val downloadResult = MeasurementResult(ResultCode.ERROR.value,
                downloadByteCount.toLong(), uploadByteCount)

            // The uid falls back to 0 when the package lookup throws or returns no info.
            val uid = try {
                val applicationInfo: ApplicationInfo? =
                    appContext.packageManager.getApplicationInfo(appContext.packageName, 0)
                applicationInfo?.uid ?: 0
            } catch (e: Exception) {
                0
            }

            // 1: per-uid byte counts, 2: only total byte counts, 3: no byte counts available
            val trafficStatsMode = if (TrafficStats.getUidRxBytes(uid) == -1L) {
                if (TrafficStats.getTotalRxBytes() == -1L) 3 else 2
            } else {
                1
            }

            ContextHolder.context = appContext
            downloadResult.samplingPeriod = server.samplingIntervalMs
            val downloadAddress = server.url + downloadUrl
            val testDurationMs = server.durationMs
            // These values remain only if the run fails before the URL is parsed or before DNS
            // resolves.
            downloadResult.host = "-32768"
            downloadResult.hostAddress = "-32768"
            // stage names the step that is under way, so a plain IOException is reported against
            // that step. For example, a MalformedURLException from URL() leaves INCORRECT_URL, and
            // an unknown host during the lookup leaves DNS_ERROR.
            var stage = ResultCode.INCORRECT_URL
            SpeedTestState.reset()
            SpeedTestState.samplingPeriod = downloadResult.samplingPeriod
            // Sampling runs only for a positive period; a period of 0 skips starting and stopping
            // the sampler.
            val samplingEnabled = SpeedTestState.samplingPeriod > 0L
            var stream: InputStream? = null
            var bufferedStream: InputStream? = null
            try {
                if (samplingEnabled) {
                    SpeedTestState.samples = ArrayList()
                    SpeedTestState.startSampling(SpeedTestState.sampler)
                }
                val url = URL(downloadAddress)
                stage = ResultCode.CONNECTION_CONFIG_ERROR
                val connection: URLConnection = url.openConnection()
                if (connection is HttpsURLConnection) {
                    val sslContext = SSLContext.getInstance("TLS")
                    // Null key and trust managers make the context use the platform's default
                    // ones.
                    sslContext.init(null, null, SecureRandom())
                    connection.sslSocketFactory = sslContext.socketFactory
                }
                // Both timeouts are 10 seconds; a SocketTimeoutException from either the connect
                // or a read maps to TIMEOUT_CONNECTING_TO_REMOTE below.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                val buffer = ByteArray(SpeedTestState.bufferSize)
                downloadResult.host = url.host
                // Taken before the DNS lookup, so connectTime and timeToStreamMs include DNS time;
                // with a 40 ms lookup and the connection done at 120 ms, dnsLookupTime is 40 and
                // connectTime is 120.
                val connectStartTime = SystemClock.elapsedRealtime()
                stage = ResultCode.DNS_ERROR
                val address = InetAddress.getByName(downloadResult.host)
                downloadResult.dnsLookupTime =
                    (SystemClock.elapsedRealtime() - connectStartTime).toInt()
                downloadResult.hostAddress = address.hostAddress
                stage = ResultCode.REMOTE_CONNECTION_FAILURE
                connection.connect()
                downloadResult.connectTime =
                    (SystemClock.elapsedRealtime() - connectStartTime).toInt()
                stage = ResultCode.READ_EXCEPTION
                stream = connection.getInputStream()
                bufferedStream = BufferedInputStream(stream, 8192)

                val streamOpenedTime = SystemClock.elapsedRealtime()
                downloadResult.timeToStreamMs = (streamOpenedTime - connectStartTime).toInt()
                // The test duration counts from stream opening, not from connecting; for example,
                // a 5000 ms duration with the stream opened at 100000 gives a deadline of 105000.
                val deadline = testDurationMs + streamOpenedTime
                SpeedTestState.continuousRate = 0.0
                // Baseline byte count for the later rate calculation; if it cannot be read, no
                // download is attempted and the status is ERROR_RETRIEVING_BYTECOUNT.
                val startByteCount =
                    SpeedTestState.readByteCount(true, trafficStatsMode, uid)
                if (startByteCount != SpeedTestState.BYTE_COUNT_ERROR) {
                    SpeedTestState.startNanos = SystemClock.elapsedRealtimeNanos()
                    // read until a speed is measured or the stream ends; stop early on timeout or connection change
                    var interrupted = false
                    while (SpeedTestState.continuousRate == 0.0) {
                        val read = bufferedStream.read(buffer)
                        if (read == -1) {
                            break
                        }
                        // Each chunk is counted before the deadline check, so the last read before
                        // a timeout still adds to bytesRead.
                        SpeedTestState.bytesRead += read
                        if (SystemClock.elapsedRealtime() < deadline &&
                            !SpeedTestState.connectionChanged.get()) {
                            continue
                        }
                        // When the deadline has passed and the connection has also changed,
                        // CONNECTION_CHANGED wins over TIMEOUT.
                        if (SpeedTestState.connectionChanged.get()) {
                            downloadResult.status = ResultCode.CONNECTION_CHANGED.value
                        } else {
                            downloadResult.status = ResultCode.TIMEOUT.value
                        }
                        interrupted = true
                        break
                    }
                    // Only a loop that ended because a rate was measured or the stream ended
                    // computes the result and copies samples and headers; an interrupted run keeps
                    // its status and has no rate.
                    if (!interrupted) {
                        val endTimeNanos = SystemClock.elapsedRealtimeNanos()
                        SpeedTestState.calculateResult(SpeedTestState.startNanos,
                            endTimeNanos, startByteCount, trafficStatsMode, uid,
                            SpeedTestState.bytesRead, downloadByteCount, downloadResult)
                        if (samplingEnabled) {
                            SpeedTestState.setSamplingActive(false)
                            SpeedTestState.stopSampling(SpeedTestState.sampler)
                        }
                        downloadResult.setSamples(SpeedTestState.samples)
                        // getHeaderField returns null for a missing header, so these fields stay
                        // null when the response lacks them.
                        downloadResult.cdnPop = connection.getHeaderField("X-Amz-Cf-Pop")
                        downloadResult.cacheStatus = connection.getHeaderField("X-Cache")
                        val requestIdHeader = connection.getHeaderField("X-Amz-Cf-Id")
                        if (requestIdHeader != null) {
                            downloadResult.requestIds = StreamUtils.joinStrings(requestIdHeader)
                        }
                    }
                } else {
                    downloadResult.status = ResultCode.ERROR_RETRIEVING_BYTECOUNT.value
                }
            } catch (e: OutOfMemoryError) {
                downloadResult.status = ResultCode.OUT_OF_MEMORY_ERROR.value
            } catch (e: Exception) {
                // map the failure to the stage that was reached
                if (e is NoSuchAlgorithmException) {
                    stage = ResultCode.TLS_NOT_AVAILABLE
                    downloadResult.status = stage.value
                } else if (e is KeyManagementException) {
                    stage = ResultCode.SSL_INIT_FAILURE
                    downloadResult.status = stage.value
                } else if (e is SocketTimeoutException) {
                    stage = ResultCode.TIMEOUT_CONNECTING_TO_REMOTE
                    downloadResult.status = stage.value
                } else if (e is UnknownServiceException) {
                    stage = ResultCode.INPUT_NOT_SUPPORTED
                    downloadResult.status = stage.value
                } else if (e is IOException) {
                    downloadResult.status = stage.value
                }
            } finally {
                // Runs on every path: sampling is stopped again and SpeedTestState is reset so the
                // next run starts from clean shared state, and both streams are closed without
                // rethrowing.
                if (samplingEnabled) {
                    SpeedTestState.stopSampling(SpeedTestState.sampler)
                }
                SpeedTestState.reset()
                StreamUtils.closeQuietly(stream)
                StreamUtils.closeQuietly(bufferedStream)
            }

            // Joins the host name and its resolved address into the server string reported in the
            // result.
            val downloadServer =
                StreamUtils.joinStrings(downloadResult.host, downloadResult.hostAddress)
            // The listener is this task, so onResult runs here on the same thread, stores the
            // result and releases the latch before the await below.
            downloadTest.listener?.onResult(ThroughputResult(downloadResult.rate,
                downloadResult.transferRate,
                downloadServer,
                downloadResult.bytesTransferred,
                downloadResult.status,
                downloadResult.dnsLookupTime,
                downloadResult.connectTime,
                downloadResult.timeToStreamMs,
                downloadResult.requestIds,
                downloadResult.cdnPop,
                downloadResult.cacheStatus,
                downloadResult.sampleValues,
                downloadResult.sampleTimestamps))
        }
        try {
            // wait until onResult or onError has released the latch
            resultLatch.await()

            // This listener is the task's own callback, not the download test's; the FINISH event
            // is recorded after this call, so this JSON lacks it while the one sent at the end
            // includes it.
            listener?.onTaskResult(throughputDownloadName,
                createResult(throughputResult, eventRecorder.toJson()))
            super.onTaskCompleted(taskName, jobId)
            eventRecorder.record(Event("FINISH", null, elapsedTimeMs()))
        } finally {
            // cleanup, also when the wait is interrupted
            connectionRepository.removeListener(networkCallback)
            continuousNetworkDetector.stop()
            continuousNetworkDetector.listener = null
            serviceStateDetector.stop()
            serviceStateDetector.listener = null
        }

        // Sent after the listeners are removed, and its events JSON now includes FINISH.
        listener?.onTaskFinished(throughputDownloadName, createResult(throughputResult, eventRecorder.toJson()))

    }

    // Also reached from the connection callback, so a connection change records a STOP event
    // without ending the download.
    override fun onTaskFinished(taskName: String, jobId: Long) {
        super.onTaskFinished(taskName, jobId)
        eventRecorder.record(Event("STOP", null, elapsedTimeMs()))
    }

    // Sample lists are joined into strings, and null lists stay null; the end time is wall-clock
    // time taken when this result is built.
    private fun createResult(result: ThroughputResult, events: String): ThroughputResultData {
        val throughputSamples = result.throughputSamples?.let { StreamUtils.joinLongs(it) }
        val sampleTimes = result.sampleTimes?.let { StreamUtils.joinLongs(it) }

        return ThroughputResultData(jobId(),
            startTime,
            uniqueId(),
            System.currentTimeMillis(),
            deviceId,
            TaskType.THROUGHPUT_DOWNLOAD.name,
            result.speed,
            result.sampledSpeed,
            result.downloadServer,
            result.cdnRequestId,
            result.byteCount,
            result.errorCode,
            result.dnsLookupTimeMs,
            result.connectTimeMs,
            result.timeToStreamMs,
            result.cdnPop,
            result.cacheStatus,
            throughputSamples,
            sampleTimes,
            events)
    }

    // Records the connection's id and start time as event parameters, timed like the other events.
    private fun recordConnectionEvent(eventName: String, connection: Connection) {
        val parameters = arrayOf(AnalyticsEvent.Parameter(connection.id, "ID"),
            AnalyticsEvent.Parameter(connection.startTime, "START_TIME"))
        val event = Event(eventName, parameters, elapsedTimeMs())
        eventRecorder.record(event)
    }

    // onResult and onError do the same work; the first call releases the latch, and a later call
    // only replaces the stored result.
    override fun onResult(result: ThroughputResult) {
        throughputResult = result
        resultLatch.countDown()
    }

    override fun onError(result: ThroughputResult) {
        throughputResult = result
        resultLatch.countDown()
    }

    override fun onProgress(result: ThroughputResult) {
    }

    override fun typeName(): String {
        return throughputDownloadName
    }
}
