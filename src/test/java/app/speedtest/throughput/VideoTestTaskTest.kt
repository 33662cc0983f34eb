/*
 * Runs the download, video and new-video jobs end to end under Robolectric against an in-process
 * HTTP server. serve registers the endpoints. fire installs a one-task remote config, starts a
 * clock-ticking thread and sends the task's alarm. results then polls task storage until the named
 * job's row appears. Contexts must be added before fire runs the task, and tearDown stops the
 * ticker and the server. Stored rows are toString texts that field reads with a regex, except
 * NEW_VIDEO's, which is JSON.
 */
@file:Suppress("DEPRECATION")

package app.speedtest.throughput

import android.Manifest
import android.app.AlarmManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.scheduler.ExecutionType
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.TaskSdkService
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import testsupport.alarmOf
import testsupport.freshLocator
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The download, video and new-video jobs as a task fired by its alarm runs them. */
@RunWith(RobolectricTestRunner::class)
class VideoTestTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A cached pool runs the jobs on background threads while the test thread polls storage and
     * idles the main looper.
     */
    private val locator = freshLocator().apply { _executor = Executors.newCachedThreadPool() }
    /**
     * Port 0 lets the OS pick a free port, which base reads back from the server address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Volatile because the ticker thread started in fire reads it while tearDown writes it from
     * the test thread; without it the ticker might never see false.
     */
    @Volatile private var ticking = true

    @After
    fun tearDown() {
        ticking = false
        // stop(0) closes without waiting for exchanges still in progress, such as handlers that
        // are sleeping.
        server.stop(0)
    }

    /** A watch page whose player response lists the video, the video in 10 KB steps, a stalled video and the download. */
    private fun serve() {
        // Only the query v=abc gets the player-response script; any other id gets an empty page,
        // so url_format must turn resource abc into /watch?v=abc.
        server.createContext("/watch") { exchange ->
            val page = if (exchange.requestURI.query != "v=abc") "<html></html>" else
                "<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":[{\"quality\":\"medium\",\"url\":\"$base/video.mp4\"}]}};</script>"
            // page.length equals the byte count only because the page is ASCII, and the declared
            // length must match what is written.
            exchange.sendResponseHeaders(200, page.length.toLong())
            exchange.responseBody.use { it.write(page.toByteArray()) }
        }
        server.createContext("/video.mp4") { exchange ->
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            // Declares 300000 bytes and writes them as 30 chunks of 10000 with a 10 ms pause after
            // each, the 300000 bytesDownloaded the VIDEO checks expect.
            exchange.sendResponseHeaders(200, 300_000)
            exchange.responseBody.use { out -> repeat(30) { out.write(ByteArray(10_000)); out.flush(); Thread.sleep(10) } }
        }
        // Never sends headers: the handler only sleeps 3 s, so a request gets no response for that
        // long.
        server.createContext("/stall.mp4") { Thread.sleep(3000) }
        // 5 chunks of 10000 bytes give the 50000 byteCount the download check expects.
        server.createContext("/micro") {
            it.sendResponseHeaders(200, 50_000)
            it.responseBody.use { out -> repeat(5) { out.write(ByteArray(10_000)); out.flush(); Thread.sleep(10) } }
        }
        // The default executor serves exchanges on the server's own thread, so a sleeping handler
        // would hold up every other request.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /** Fires a task with these jobs and entries. */
    private fun fire(jobs: String, throughputServer: String, video: String) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // throughputServer and video are spliced in as raw JSON fragments; an empty
        // throughputServer gives an empty throughput_servers array. The 60 s initial delay only
        // sets when the alarm is due, since the test sends it directly.
        locator.remoteConfigHandler().applyConfigJson("""{"content": {"config_hash": "h", "config": {"tasks": [
            {"name": "media", "jobs": [$jobs], "schedule": {"initial_delay_in_ms": 60000},
             "execution_triggers": [], "interruption_triggers": [],
             "config_overrides": {"throughput_servers": [$throughputServer], "video": $video}}]}}}""")
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).alarmOf("media")!!
        // Advances the shadow clock 1 ms per real millisecond so code timed by SystemClock makes
        // progress; it runs until tearDown clears ticking.
        Thread { while (ticking) { ShadowSystemClock.advanceBy(Duration.ofMillis(1)); Thread.sleep(1) } }.start()
        alarm.operation!!.send()
        // Sending the alarm's PendingIntent queues its delivery on the main looper, and idle runs
        // it, starting the task.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The task's stored results by job, once [last]'s is in. */
    private fun results(last: String): Map<String, List<String>> {
        // Results are looked up by the task name's hash code as a Long.
        val stored = { locator.taskStorage().results("media".hashCode().toLong()) }
        // Up to 601 polls 50 ms apart, about 30 s, idling the main looper each round; if last
        // never shows up, whatever is stored is returned and the callers' getValue or single
        // fails.
        for (i in 0..600) if (stored().none { it.jobName == last }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return stored().groupBy({ it.jobName }, { it.result })
    }

    /**
     * Captures the text after name= up to the next comma or closing parenthesis; \b anchors the
     * name at a word boundary, and a missing field throws.
     */
    private fun field(row: String, name: String) = Regex("\\b$name=([^,)]*)").find(row)!!.groupValues[1]

    @Test
    fun aFiredTaskStoresEachJobsMeasurement() {
        serve()
        // The watch-page item has weight 100 and the direct item 0, so the page's stream is
        // played; its url points at base, hence host 127.0.0.1.
        fire(JOBS, """{"test_type": "MICRO_TEST", "url": "$base"}""", """{"url_format": "$base/watch?v=%s", "items": [
            {"weight": 100, "provider": "youtube", "resource": "abc", "quality": "medium"},
            {"weight": 0, "provider": "cloudfront", "resource": "$base/video.mp4", "quality": "medium"}]}""")
        val results = results("NEW_VIDEO")

        val download = results.getValue("THROUGHPUT_DOWNLOAD").single()
        assertEquals("0", field(download, "errorCode"))
        assertEquals("50000", field(download, "byteCount"))
        assertTrue(download, field(download, "speed").toDouble() > 0.0)
        val video = results.getValue("VIDEO").single()
        assertEquals("true", field(video, "completed"))
        assertEquals("YOUTUBE", field(video, "platform"))
        assertEquals("300000", field(video, "bytesDownloaded"))
        assertTrue(video, field(video, "initialisationTime").toLong() >= 0L && field(video, "startupDelay").toDouble() >= 0.0)
        assertEquals("0", field(video, "bufferingTime"))
        assertEquals("127.0.0.1", field(video, "host"))
        // NEW_VIDEO's result is JSON with snake_case keys, unlike the other jobs' rows.
        val newVideo = JSONObject(results.getValue("NEW_VIDEO").single())
        assertEquals(300_000L, newVideo.getLong("bytes_downloaded"))
        assertTrue(newVideo.toString(), newVideo.getLong("initialisation_time") >= 0L && newVideo.getLong("buffering_time") >= 0L)
    }

    @Test
    fun badEntriesEndAsTheirJobsErrors() {
        serve()
        // An unknown test_type stores errorCode 1, the weight-100 item stalls, and missing.mp4 has
        // no context, so the server answers 404.
        fire(JOBS, """{"test_type": "NO_SUCH_TEST", "url": "$base"}""", """{"initialisation_timeout": 300, "items": [
            {"weight": 0, "provider": "cloudfront", "resource": "$base/missing.mp4", "quality": "medium"},
            {"weight": 100, "provider": "akamai", "resource": "$base/stall.mp4", "quality": "medium"}]}""")
        val results = results("NEW_VIDEO")

        assertEquals("1", field(results.getValue("THROUGHPUT_DOWNLOAD").single(), "errorCode"))
        val video = results.getValue("VIDEO").single()
        assertEquals("false", field(video, "completed"))
        // The timeout sits in a JSON-like part of the row, so it is matched as a substring, not
        // through field.
        assertTrue(video, video.contains("\"ERROR\":\"INITIALISATION_TIMEOUT\""))
        assertTrue(results.toString(), results.getValue("NEW_VIDEO").single().contains("HTTP 404"))
    }

    @Test
    fun aStoppedVideoTestStoresWhatItMeasured() {
        // Released once the slow handler has sent its first 100000 bytes, so the stop arrives
        // mid-download.
        val playing = CountDownLatch(1)
        // Added before serve starts the server; it declares 1000000 bytes, sends 100000 and then
        // sleeps 5 s.
        server.createContext("/slow.mp4") { exchange ->
            exchange.sendResponseHeaders(200, 1_000_000)
            exchange.responseBody.write(ByteArray(100_000))
            exchange.responseBody.flush()
            playing.countDown()
            Thread.sleep(5000)
        }
        serve()
        fire("\"VIDEO\"", "", """{"items": [{"weight": 100, "provider": "cloudfront", "resource": "$base/slow.mp4", "quality": "medium"}]}""")
        assertTrue(playing.await(20, TimeUnit.SECONDS))
        val stop = Bundle().apply { putEnumExtra("EXECUTION_TYPE", ExecutionType.STOP_TASK); putString("TASK_NAME", "media") }
        // The STOP_TASK bundle for media goes through the service's onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java).putExtras(stop)).create().startCommand(0, 1)

        val video = results("VIDEO").getValue("VIDEO").single()
        // The stopped run still stores a Completed row whose events include START_INITIALISATION.
        assertTrue(video, video.startsWith("Completed(") && video.contains("START_INITIALISATION"))
        assertEquals("false", field(video, "completed"))
    }

    private companion object {
        const val JOBS = "\"THROUGHPUT_DOWNLOAD\", \"VIDEO\", \"NEW_VIDEO\""
    }
}
