/*
 * Runs one upload throughput test against a remote URL and reports the outcome to a listener. The
 * same class also serves as a RequestFactory that copies and binds a stored request. What the two
 * fields hold depends on the constructor used: runTest needs config to be a ThroughputTestConfig,
 * and create needs the NoPermissionBinding and key pair. runTest resolves a test plan, takes byte
 * counts from the plan's size, connects and writes the upload in chunks, then either reads a
 * continuous rate or waits for the HTTP response and computes the result. Timings, counters,
 * buffers and samples live in SpeedTestState's shared static fields, which runTest resets before
 * and after a run, so two runs at once would overwrite each other's state.
 */
package app.speedtest

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import mapping.DelayConfigMapper
import measurement.ContextHolder
import measurement.MeasurementResult
import measurement.ProgressMonitor
import measurement.ResultCode
import measurement.SampleCounter
import measurement.SpeedTestState
import measurement.TestProfile
import measurement.TestSession
import measurement.TestSize
import plans.TestPlans
import reporting.CrashReporter
import results.ResultListener
import results.UploadTestResult
import throughput.TestPlan
import throughput.ThroughputTestConfig
import util.Component
import util.StreamUtils

class SpeedTestRunner : RequestFactory {
    /**
     * Holds the CrashReporter, ThroughputTestConfig, Component or String key, depending on the
     * constructor. runTest casts it to a non-null ThroughputTestConfig and fails for any other
     * value, null included.
     */
    var config: Any? = null
    /**
     * Holds the DelayConfigMapper, the compiled Pattern or the NoPermissionBinding, depending on
     * the constructor. runTest reads it as a nullable ResultListener, so a null value skips every
     * callback and any other non-null type makes the cast throw.
     */
    var listener: Any? = null

    constructor(crossTaskDelayConfigJsonMapper: DelayConfigMapper, crashReporter: CrashReporter) {
        listener = crossTaskDelayConfigJsonMapper
        config = crashReporter
    }

    /**
     * This is the only constructor that gives config the type runTest expects. listener stays null
     * unless assigned afterwards, and until then runTest reports nothing.
     */
    constructor(throughputTestConfig: ThroughputTestConfig) {
        config = throughputTestConfig
    }

    /**
     * The expression is compiled once here, so a malformed pattern throws PatternSyntaxException
     * at construction rather than later.
     */
    constructor(pattern: String) {
        listener = Pattern.compile(pattern)
    }

    constructor(component: Component) {
        config = component
    }

    /**
     * This is the pair used by create: the request is the template copied on each call, and key is
     * bound into every copy.
     */
    constructor(httpRequest: NoPermissionBinding, key: String?) {
        listener = httpRequest
        config = key
    }

    /**
     * This requires listener to be a NoPermissionBinding and config to be a nullable String. Each
     * call binds config and request onto a copy of the stored request, not the stored one.
     */
    override fun create(request: BindingEntry?): NoPermissionBinding {
        // Throws ClassCastException when listener holds anything other than a NoPermissionBinding,
        // for example after the Pattern constructor was used.
        val newRequest = (listener as NoPermissionBinding).copy()
        newRequest.bind(config as String?, request)
        return newRequest
    }

    /**
     * Blocks the calling thread through the DNS lookup, connect, all writes and the response read,
     * so it must not run on the main thread.
     */
    fun runTest(context: Context) {
        val throughputConfig = config as ThroughputTestConfig
        // An unknown plan key ends the run at once with onError and a zero byte count. No
        // connection is opened and no shared state is touched.
        val testPlan: TestPlan? = TestPlans.find(throughputConfig.testPlanKey)
        if (testPlan == null) {
            (listener as ResultListener?)?.onError(
                UploadTestResult(
                    bytesTransferred = 0L,
                    status = ResultCode.ERROR.value
                )
            )
            return
        }
        // Each known size maps to the download and upload counts of the TestProfile with the same
        // name. For example, a plan of TestSize.TEN_TEN takes both counts from
        // TestProfile.TEN_TEN.
        val (downloadByteCount, uploadByteCount) = when (testPlan.testSize) {
            TestSize.MICRO_TEST -> {
                Pair(
                    TestProfile.MICRO_TEST.downloadByteCount,
                    TestProfile.MICRO_TEST.uploadByteCount
                )
            }

            TestSize.SMALL_TEST -> {
                Pair(
                    TestProfile.SMALL_TEST.downloadByteCount,
                    TestProfile.SMALL_TEST.uploadByteCount
                )
            }

            TestSize.MEDIUM_TEST -> {
                Pair(
                    TestProfile.MEDIUM_TEST.downloadByteCount,
                    TestProfile.MEDIUM_TEST.uploadByteCount
                )
            }

            TestSize.MEDIUM_LARGE_TEST -> {
                Pair(
                    TestProfile.MEDIUM_LARGE_TEST.downloadByteCount,
                    TestProfile.MEDIUM_LARGE_TEST.uploadByteCount
                )
            }

            TestSize.THREE_ONE -> {
                Pair(
                    TestProfile.THREE_ONE.downloadByteCount,
                    TestProfile.THREE_ONE.uploadByteCount
                )
            }

            TestSize.LARGE_TEST -> {
                Pair(
                    TestProfile.LARGE_TEST.downloadByteCount,
                    TestProfile.LARGE_TEST.uploadByteCount
                )
            }

            TestSize.HUGE_TEST -> {
                Pair(
                    TestProfile.HUGE_TEST.downloadByteCount,
                    TestProfile.HUGE_TEST.uploadByteCount
                )
            }

            TestSize.CONTINUOUS_TEST -> {
                Pair(
                    TestProfile.CONTINUOUS_TEST.downloadByteCount,
                    TestProfile.CONTINUOUS_TEST.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST2010 -> {
                Pair(
                    TestProfile.MASSIVE_TEST2010.downloadByteCount,
                    TestProfile.MASSIVE_TEST2010.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST3015 -> {
                Pair(
                    TestProfile.MASSIVE_TEST3015.downloadByteCount,
                    TestProfile.MASSIVE_TEST3015.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST5025 -> {
                Pair(
                    TestProfile.MASSIVE_TEST5025.downloadByteCount,
                    TestProfile.MASSIVE_TEST5025.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST205 -> {
                Pair(
                    TestProfile.MASSIVE_TEST205.downloadByteCount,
                    TestProfile.MASSIVE_TEST205.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST305 -> {
                Pair(
                    TestProfile.MASSIVE_TEST305.downloadByteCount,
                    TestProfile.MASSIVE_TEST305.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST505 -> {
                Pair(
                    TestProfile.MASSIVE_TEST505.downloadByteCount,
                    TestProfile.MASSIVE_TEST505.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST3010 -> {
                Pair(
                    TestProfile.MASSIVE_TEST3010.downloadByteCount,
                    TestProfile.MASSIVE_TEST3010.uploadByteCount
                )
            }

            TestSize.MASSIVE_TEST5010 -> {
                Pair(
                    TestProfile.MASSIVE_TEST5010.downloadByteCount,
                    TestProfile.MASSIVE_TEST5010.uploadByteCount
                )
            }

            TestSize.NR_NSA_TEST_10_1 -> {
                Pair(
                    TestProfile.NR_NSA_TEST_10_1.downloadByteCount,
                    TestProfile.NR_NSA_TEST_10_1.uploadByteCount
                )
            }

            TestSize.NR_NSA_TEST_20_1 -> {
                Pair(
                    TestProfile.NR_NSA_TEST_20_1.downloadByteCount,
                    TestProfile.NR_NSA_TEST_20_1.uploadByteCount
                )
            }

            TestSize.NR_NSA_TEST_30_1 -> {
                Pair(
                    TestProfile.NR_NSA_TEST_30_1.downloadByteCount,
                    TestProfile.NR_NSA_TEST_30_1.uploadByteCount
                )
            }

            TestSize.NR_NSA_TEST_50_1 -> {
                Pair(
                    TestProfile.NR_NSA_TEST_50_1.downloadByteCount,
                    TestProfile.NR_NSA_TEST_50_1.uploadByteCount
                )
            }

            TestSize.CONTINUOUS_TEST_100_50 -> {
                Pair(
                    TestProfile.CONTINUOUS_TEST_100_50.downloadByteCount,
                    TestProfile.CONTINUOUS_TEST_100_50.uploadByteCount
                )
            }

            TestSize.CONTINUOUS_TEST_1000_50 -> {
                Pair(
                    TestProfile.CONTINUOUS_TEST_1000_50.downloadByteCount,
                    TestProfile.CONTINUOUS_TEST_1000_50.uploadByteCount
                )
            }

            TestSize.TWO_TWO -> {
                Pair(
                    TestProfile.TWO_TWO.downloadByteCount,
                    TestProfile.TWO_TWO.uploadByteCount
                )
            }

            TestSize.FIVE_TWO -> {
                Pair(
                    TestProfile.FIVE_TWO.downloadByteCount,
                    TestProfile.FIVE_TWO.uploadByteCount
                )
            }

            TestSize.TEN_TWO -> {
                Pair(
                    TestProfile.TEN_TWO.downloadByteCount,
                    TestProfile.TEN_TWO.uploadByteCount
                )
            }

            TestSize.FIVE_FIVE -> {
                Pair(
                    TestProfile.FIVE_FIVE.downloadByteCount,
                    TestProfile.FIVE_FIVE.uploadByteCount
                )
            }

            TestSize.TEN_TEN -> {
                Pair(
                    TestProfile.TEN_TEN.downloadByteCount,
                    TestProfile.TEN_TEN.uploadByteCount
                )
            }

            else -> {
                // Sizes with no branch give zero for both counts. remaining then starts at 0, so
                // the write loop below stops before its first chunk, although the connection is
                // still opened.
                Pair(0, 0)
            }
        }

        (listener as ResultListener?)?.onStart(
            UploadTestResult(
                bytesTransferred = uploadByteCount.toLong(),
                status = ResultCode.ERROR.value
            )
        )

        ContextHolder.context = context
        // The app's own uid selects its per-app traffic counters. If the package lookup throws,
        // uid 0 is used and the counters below are read for that uid instead.
        val uid: Int = try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName, 0
            )
            applicationInfo.uid
        } catch (e: Exception) {
            0
        }

        val monitorQueue = SpeedTestState.connectionChanged
        // 1: per-app traffic counters, 2: only device totals, 3: no counters
        val trafficStatsMode = if (TrafficStats.getUidRxBytes(uid) == -1L) {
            // TrafficStats returns -1 for an unsupported counter. For example, a missing per-uid
            // counter with a working device total gives mode 2.
            if (TrafficStats.getTotalRxBytes() == -1L) 3 else 2
        } else 1

        // The status starts as ERROR and stays that way unless a later step or catch sets another.
        // The generic Exception catch relies on this starting value.
        val speedTestResultData = MeasurementResult(
            ResultCode.ERROR.value,
            downloadByteCount,
            uploadByteCount.toLong()
        )
        speedTestResultData.samplingPeriod = testPlan.samplingPeriod
        // host and hostAddress keep these fixed strings only when the run fails before url.host
        // and the DNS lookup overwrite them.
        speedTestResultData.host = "-32768"
        speedTestResultData.hostAddress = "-32768"
        // failureStage moves forward before each network step and is reported if that step throws
        // an IOException. INCORRECT_URL covers a malformed address in URL(remoteUrl), because
        // MalformedURLException is an IOException.
        var failureStage = ResultCode.INCORRECT_URL

        // Clears the timings and the response flag left by an earlier run. endNanos is later
        // compared with writeStartNanos, so a stale value would select the wrong result branch.
        SpeedTestState.startNanos = 0L
        SpeedTestState.endNanos = 0L
        SpeedTestState.responseReceived.set(false)
        SpeedTestState.reset()

        SpeedTestState.samplingPeriod = speedTestResultData.samplingPeriod
        // Sampling runs only for a positive period. A period of zero or less disables it here and
        // in the finally block.
        SpeedTestState.samplingEnabled = SpeedTestState.samplingPeriod > 0L
        val testSize = testPlan.testSize
        // These three sizes take their result from SpeedTestState.continuousRate instead of from
        // the HTTP response.
        val continuousTest = testSize == TestSize.CONTINUOUS_TEST || testSize == TestSize.CONTINUOUS_TEST_100_50 || testSize == TestSize.CONTINUOUS_TEST_1000_50

        // Declared outside the try so the finally block can close or disconnect whatever was
        // opened. Each stays null if its step was never reached.
        var outputStream: DataOutputStream? = null
        var httpURLConnection: HttpURLConnection? = null
        var progressMonitor: ProgressMonitor? = null
        // A value of 0 means no response was read, and the finally block then skips the error
        // stream.
        var responseCode = 0
        val remoteUrl = testPlan.url

        try {
            if (SpeedTestState.samplingEnabled) {
                // A fresh list for each run, so samples from an earlier run are not mixed in.
                SpeedTestState.samples = ArrayList()
                SpeedTestState.startSampling(SpeedTestState.sampler)
            }
            val url = URL(remoteUrl)
            failureStage = ResultCode.CONNECTION_CONFIG_ERROR
            val connection = url.openConnection()
            val requestProperty = testPlan.requestProperty
            // Any IOException from preparing the connection or creating the buffers is reported as
            // PROTOCOL_NOT_SUPPORTED.
            failureStage = ResultCode.PROTOCOL_NOT_SUPPORTED

            httpURLConnection = SpeedTestState.prepareConnection(connection, uploadByteCount, requestProperty)

            // createBuffers must return at least as many buffers as the loop writes chunks, which
            // is uploadByteCount divided by chunkSize, rounded up. For example, 1,000,000 bytes at
            // 100,000 per chunk uses indices 0 to 9.
            val bufferArr = SpeedTestState.createBuffers(uploadByteCount)
            speedTestResultData.host = url.host

            // One start time feeds both timings, so connectTime includes the DNS lookup. A 30 ms
            // lookup followed by a 50 ms connect gives dnsLookupTime 30 and connectTime 80.
            val lookupStartTime = SystemClock.elapsedRealtime()
            failureStage = ResultCode.DNS_ERROR
            speedTestResultData.hostAddress = InetAddress.getByName(speedTestResultData.host).hostAddress
            speedTestResultData.dnsLookupTime = (SystemClock.elapsedRealtime() - lookupStartTime).toInt()
            failureStage = ResultCode.REMOTE_CONNECTION_FAILURE

            httpURLConnection.connect()
            speedTestResultData.connectTime = (SystemClock.elapsedRealtime() - lookupStartTime).toInt()
            failureStage = ResultCode.PREPARING_OUTPUT_ERROR
            // An IOException while obtaining the output stream is reported as
            // PREPARING_OUTPUT_ERROR.
            outputStream = DataOutputStream(httpURLConnection.outputStream)

            // The deadline starts after connect, so DNS and connect time do not count against the
            // plan's timeout.
            val deadline = SystemClock.elapsedRealtime() + testPlan.timeoutMs
            // Reset to 0.0 because any nonzero value ends the write loop at its next check.
            SpeedTestState.continuousRate = 0.0
            var startBytes = 0L
            // Fixed-size tests read the starting byte count here. Continuous tests leave
            // startBytes at 0 and let the monitor keep its own start count and start time.
            if (!continuousTest) {
                startBytes = SpeedTestState.readByteCount(false, trafficStatsMode, uid)
            } else {
                val testSession = TestSession()
                testSession.counter = SampleCounter()
                progressMonitor = ProgressMonitor(
                    false,
                    uid,
                    trafficStatsMode,
                    testSession.callback
                )
                // Without a handler the monitor is never posted. With one, its task first runs 50
                // ms after posting.
                if (progressMonitor.handler != null) {
                    progressMonitor.running = true
                    progressMonitor.startBytes = SpeedTestState.readByteCount(
                        false,
                        trafficStatsMode,
                        uid
                    )
                    progressMonitor.startTime = SystemClock.elapsedRealtime()
                    progressMonitor.handler.postDelayed(progressMonitor.task, 50L)
                }
            }

            // A failed counter read skips the upload entirely and leaves the opened connection for
            // the finally block to close.
            if (startBytes == SpeedTestState.BYTE_COUNT_ERROR) {
                speedTestResultData.status = ResultCode.ERROR_RETRIEVING_BYTECOUNT.value
            } else {
                failureStage = ResultCode.WRITE_EXCEPTION
                var finish = false
                // Only whole chunks are written, so the total can pass uploadByteCount. For
                // example, 250,000 bytes at 100,000 per chunk takes three writes, sends 300,000
                // bytes and leaves remaining at -50,000.
                var remaining = uploadByteCount
                var chunkIndex = 0

                // Marks the start of writing. It is later compared with endNanos to tell whether
                // the recorded end time belongs to this run.
                SpeedTestState.writeStartNanos = SystemClock.elapsedRealtimeNanos()
                while (!finish) {
                    // A nonzero continuousRate stops writing early, which lets a continuous test
                    // end before its byte count is used up.
                    if (SpeedTestState.continuousRate != 0.0 || remaining <= 0) {
                        finish = true
                    } else {
                        val buffer = bufferArr[chunkIndex]
                        val chunkLength = SpeedTestState.chunkSize

                        outputStream!!.write(buffer, 0, chunkLength)
                        chunkIndex++
                        remaining -= chunkLength
                        // Counts full chunk lengths, so the shared total includes any overshoot of
                        // the last chunk.
                        SpeedTestState.bytesWritten = SpeedTestState.bytesWritten + chunkLength.toLong()
                        val now = SystemClock.elapsedRealtime()

                        // These checks run only between chunks, so a single slow write can run
                        // past the deadline.
                        if (SpeedTestState.connectionChanged.get()) {
                            finish = true
                            speedTestResultData.status = ResultCode.CONNECTION_CHANGED.value
                        } else if (now >= deadline) {
                            finish = true
                            speedTestResultData.status = ResultCode.TIMEOUT.value
                        }
                    }
                }

                // A timeout or connection change skips the upload task and the response. The
                // finally block then disconnects instead of closing the streams.
                if (speedTestResultData.status != ResultCode.TIMEOUT.value && speedTestResultData.status != ResultCode.CONNECTION_CHANGED.value) {
                    // The upload task runs on its own thread while this thread reads the response.
                    // It gets the same deadline, byte count, counter mode, uid and start count.
                    val singleThreadExecutor = Executors.newSingleThreadExecutor()
                    val totalBytes = uploadByteCount
                    responseCode = 0
                    val uploadResult: Future<*> = singleThreadExecutor.submit(
                        SpeedTestState.UploadTask(
                            deadline,
                            uploadByteCount,
                            trafficStatsMode,
                            uid,
                            startBytes
                        )
                    )
                    // The submitted task still runs; the thread ends with it.
                    singleThreadExecutor.shutdown()
                    // Continuous tests never read the HTTP response, so responseCode stays 0 and
                    // the finally block closes no error stream.
                    if (continuousTest) {
                        val continuousRate = SpeedTestState.continuousRate
                        if (continuousRate > 0.0) {
                            speedTestResultData.rate = continuousRate
                            speedTestResultData.status = ResultCode.COMPLETED.value
                        } else {
                            speedTestResultData.status = ResultCode.CONTINUOUS_RATE_NOT_FOUND.value
                        }
                    } else {
                        failureStage = ResultCode.UPLOAD_RESPONSE_ERROR
                        // Blocks until the server answers or the read times out. A timeout here is
                        // reported as TIMEOUT_CONNECTING_TO_REMOTE, not UPLOAD_RESPONSE_ERROR,
                        // because the SocketTimeoutException catch comes first.
                        responseCode = httpURLConnection.responseCode
                        SpeedTestState.responseReceived.set(true)
                        // If endNanos was not recorded after the writes began, the status comes
                        // from the upload task, with a wait of at most 100 ms. If the wait runs
                        // out it throws, and the generic catch keeps the earlier status. Once
                        // endNanos is recorded, the result is computed whichever came first.
                        if (SpeedTestState.endNanos < SpeedTestState.writeStartNanos) {
                            speedTestResultData.status = (uploadResult.get(100, TimeUnit.MILLISECONDS) as ResultCode).value
                        }
                        if (SpeedTestState.endNanos >= SpeedTestState.writeStartNanos) {
                            // getHeaderField returns null for an absent header, so cdnPop and each
                            // request-id entry below can be null.
                            speedTestResultData.cdnPop = connection.getHeaderField("X-Amz-Cf-Pop")
                            speedTestResultData.setSamples(SpeedTestState.samples)
                            speedTestResultData.date = connection.date
                            val requestIdHeaders: MutableList<String?> = ArrayList(3)
                            requestIdHeaders.add(connection.getHeaderField("x-amz-request-id"))
                            requestIdHeaders.add(connection.getHeaderField("x-amz-id-2"))
                            requestIdHeaders.add(connection.getHeaderField("x-amz-cf-id"))
                            // The three request-id headers are joined in this fixed order, and
                            // absent ones reach joinList as null entries.
                            speedTestResultData.requestIds = StreamUtils.joinList(requestIdHeaders)
                            // Receives totalBytes, the planned upload size, rather than
                            // bytesWritten, which can be larger after the last chunk.
                            SpeedTestState.computeResult(
                                speedTestResultData,
                                responseCode,
                                SpeedTestState.writeStartNanos,
                                startBytes,
                                totalBytes,
                                httpURLConnection
                            )
                        }
                    }
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            speedTestResultData.status = ResultCode.TLS_NOT_AVAILABLE.value
        } catch (e: KeyManagementException) {
            speedTestResultData.status = ResultCode.SSL_INIT_FAILURE.value
        } catch (e: UnknownServiceException) {
            // SocketTimeoutException and UnknownServiceException both extend IOException. They
            // must stay above its catch, or they would be reported as the current failureStage.
            speedTestResultData.status = ResultCode.OUTPUT_NOT_SUPPORTED.value
        } catch (e: SocketTimeoutException) {
            speedTestResultData.status = ResultCode.TIMEOUT_CONNECTING_TO_REMOTE.value
        } catch (e: IOException) {
            // Each I/O failure reports the stage stored in failureStage. Every assignment to it
            // must stay directly before the step it names; moving one would blame the wrong step.
            speedTestResultData.status = failureStage.value
        } catch (e: Exception) {
            // Other failures keep the status reached so far
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so the Exception catch does not take
            // it. A failed buffer allocation, for example, ends up here.
            speedTestResultData.status = ResultCode.OUT_OF_MEMORY_ERROR.value
        } finally {
            // Only continuous tests create a monitor, so it is stopped only for them.
            if (continuousTest && progressMonitor != null) {
                progressMonitor.stop()
            }
            if (SpeedTestState.samplingEnabled) {
                SpeedTestState.stopSampling(SpeedTestState.sampler)
            }

            // Clears the shared state so the next run starts fresh. The status checks below read
            // only the local result.
            SpeedTestState.reset()
            if (speedTestResultData.status != ResultCode.TIMEOUT.value && speedTestResultData.status != ResultCode.CONNECTION_CHANGED.value) {
                // Normal endings close the output stream. An answered non-200 response also has
                // its error stream closed, while responseCode 0 means no response was read.
                StreamUtils.closeQuietly(outputStream)
                if (httpURLConnection != null && responseCode != 200 && responseCode != 0) {
                    StreamUtils.closeQuietly(httpURLConnection.errorStream)
                }
            } else {
                // After a timeout or connection change the connection is dropped outright rather
                // than having its streams closed.
                httpURLConnection?.disconnect()
            }
        }

        // Built after the finally block, so every run past the plan lookup reports through
        // onComplete unless an Error other than OutOfMemoryError escapes. host and hostAddress are
        // joined into one field.
        val result = UploadTestResult(
            speedTestResultData.rate,
            speedTestResultData.transferRate,
            StreamUtils.joinArray(
                arrayOf<String?>(
                    speedTestResultData.host,
                    speedTestResultData.hostAddress
                )
            ),
            speedTestResultData.date,
            speedTestResultData.bytesTransferred,
            speedTestResultData.status,
            speedTestResultData.dnsLookupTime,
            speedTestResultData.connectTime,
            speedTestResultData.requestIds,
            speedTestResultData.cdnPop,
            speedTestResultData.sampleValues,
            speedTestResultData.sampleTimestamps
        )
        (listener as ResultListener?)?.onComplete(result)
    }
}
