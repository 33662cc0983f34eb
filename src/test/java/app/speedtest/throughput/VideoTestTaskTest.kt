@file:Suppress("DEPRECATION")

package app.speedtest.throughput

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.callbacks.TaskConfig
import app.callbacks.TaskListener
import app.callbacks.TaskSettings
import app.callbacks.VideoConfig
import app.callbacks.VideoItem
import app.device.DeviceInfoCache
import app.events.ExoPlayerEventListenerFactory
import app.fusedlocation.ConfigMapper
import app.network.NetworkDependencies
import app.player.PlayerFactory
import app.results.ThroughputResult
import app.storage.DateFormats
import app.storage.MessageStore
import app.streams.StreamUtils as RemoteUrlResponseMapper
import app.support.VideoMeasurementResultMapper
import app.usage.JobIdFactory
import com.sun.net.httpserver.HttpServer
import config.DataUsageLimitsMapper
import device.info.DeviceSdk
import events.EventRecorderFactory
import listeners.PlayerVideoEventListenerFactory
import media.player.DefaultHttpDataSourceFactoryProvider
import networking.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import permissions.CommonPermissions
import upload.UploadProviderFactory
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoTestTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    private val results = ArrayList<ThroughputResult.Completed>()
    private val hosts = ArrayList<Any?>()

    @After
    fun tearDown() = server.stop(0)

    /** Serves a watch page whose player response lists a small and a medium stream, and the two videos. */
    private fun serve() {
        server.createContext("/watch") { exchange ->
            val page = "<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":[" +
                "{\"quality\":\"small\",\"url\":\"$base/small.mp4\"}," +
                "{\"quality\":\"medium\",\"url\":\"$base/medium.mp4?a=1\\u0026b=2\"}]}};</script>"
            val body = if (exchange.requestURI.query == "v=abc") page.toByteArray() else "<html></html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        for ((path, size) in listOf("/small.mp4" to 100_000, "/medium.mp4" to 300_000)) {
            server.createContext(path) { exchange ->
                exchange.responseHeaders.add("Content-Type", "video/mp4")
                exchange.sendResponseHeaders(200, size.toLong())
                // In 10 KB steps, so the server's details come in before the video's end.
                exchange.responseBody.use { out ->
                    repeat(size / 10_000) {
                        out.write(ByteArray(10_000))
                        out.flush()
                        Thread.sleep(10)
                    }
                }
            }
        }
        server.createContext("/stall.mp4") { Thread.sleep(3000) }
        server.start()
    }

    /** Runs the task on its own thread while this one moves the clock on and runs the main looper. */
    private fun run(provider: String, resource: String, urlFormat: String, initialisationTimeout: Long = 10000L) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val connections = ConnectionRepository(app)
        val dependencies = NetworkDependencies(app, CommonPermissions(app), EventRecorderFactory(),
            ContinuousNetworkDetector(connections, null), ConnectionDetectorFactory(), UploadProviderFactory(),
            ConfigMapper(connections, NetworkManager()), connections, device.info.ServiceLocator2.networkTracker(), null)
        val store = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MessageStore::class.java)) { _, method, args ->
            if (method.name == "updateHost") hosts.add(args[0])
            null
        } as MessageStore
        val versions = DataUsageLimitsMapper(false)
        val task = VideoTestTask(dependencies, VideoMeasurementResultMapper(), DateFormats(), store, JobIdFactory(),
            DeviceSdk(0), PlayerFactory(null), versions, PlayerVideoEventListenerFactory(versions),
            ExoPlayerEventListenerFactory(versions), DefaultHttpDataSourceFactoryProvider(versions),
            RemoteUrlResponseMapper(), DeviceInfoCache(), null)
        task.config = TaskConfig(settings = TaskSettings(VideoConfig(
            listOf(VideoItem(100, provider, resource, "medium")), urlFormat = urlFormat,
            initialisationTimeout = initialisationTimeout)))
        task.listener = object : TaskListener {
            override fun onTaskResult(taskName: String, result: ThroughputResultData) {}
            override fun onTaskFinished(taskName: String, result: ThroughputResultData) {}
            override fun onResult(type: String, result: ThroughputResult.Completed) {
                results.add(result)
            }
        }
        val thread = Thread { task.start(7L, "video-task", "", true) }
        thread.start()
        val deadline = System.currentTimeMillis() + 20_000
        while (thread.isAlive && System.currentTimeMillis() < deadline) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun youtubeVideoServedLocallyPlaysToTheEnd() {
        serve()
        run("youtube", "abc", "$base/watch?v=%s")

        val result = results.single()
        assertTrue(result.completed)
        assertEquals("VIDEO", result.type)
        assertEquals("YOUTUBE", result.platform)
        // The page's medium stream, whole.
        assertEquals(300_000L, result.bytesDownloaded)
        assertTrue(result.startupDelay >= 0.0)
        assertTrue(result.initialisationTime >= 0L)
        assertEquals(0L, result.bufferingTime)
        assertEquals(0L, result.stallCount)
        assertEquals("127.0.0.1", result.host)
        assertEquals("video/mp4", result.mime)
        assertEquals(listOf<Any?>("127.0.0.1"), hosts)
    }

    @Test
    fun unresolvedPageMissingStreamAndStalledServerEndWithTheirError() {
        serve()
        run("youtube", "unknown", "$base/watch?v=%s")
        run("cloudfront", "$base/missing.mp4", "")
        run("akamai", "$base/stall.mp4", "", initialisationTimeout = 300L)

        assertFalse(results[0].completed)
        assertTrue(results[0].events.contains("EMPTY_URL"))
        assertFalse(results[1].completed)
        assertTrue(results[1].events.contains("PLAYER_ERROR"))
        assertEquals("CLOUDFRONT", results[1].platform)
        assertFalse(results[2].completed)
        assertTrue(results[2].events.contains("INITIALISATION_TIMEOUT"))
    }
}
