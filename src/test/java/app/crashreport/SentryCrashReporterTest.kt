/*
 * Checks end to end that an exception thrown by a task on the SDK's executor reaches the Sentry
 * endpoint named in the encrypted report key. A local HTTP server records each request's path and
 * body. The test encrypts a config with a fixed key, sets it as the report key and throws a tagged
 * exception. It then polls the recordings for up to 30 seconds.
 */
package app.crashreport

import com.sun.net.httpserver.HttpServer
import crypto.Cryptor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import testsupport.freshLocator
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class SentryCrashReporterTest {

    @Test
    fun sdkTaskErrorReachesTheSentryEndpointOfTheKey() {
        val arrived = LinkedBlockingQueue<String>()
        // Port 0 lets the system choose a free port, which the config's Sentry address then uses.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val raw = exchange.requestBody.readBytes()
            // Bodies may arrive gzip-compressed; they are unzipped so the probe text can be found
            // in them.
            val gzip = exchange.requestHeaders.getFirst("Content-Encoding") == "gzip"
            arrived.add(exchange.requestURI.path + " " + String(if (gzip) GZIPInputStream(raw.inputStream()).readBytes() else raw))
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val key = ByteArray(32) { 7 }
            val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c",
                "sentryUrl":"http://public@127.0.0.1:${server.address.port}/42"},
                "endpoints":{"api":"http://127.0.0.1/a","data":"http://127.0.0.1/d"}}"""
            val locator = freshLocator()
            // The cryptor holds the same key that the report key below is encrypted with.
            locator._cryptor = Cryptor(key)
            locator.crashReporter().setReportKey(Base64Coder().encode(AesCryptor().encrypt(key, json.toByteArray())))

            // a failing task on the SDK's executor is reported
            locator.executor().submit { throw IllegalStateException("task failed: probe-17") }

            val deadline = System.currentTimeMillis() + 30_000
            var found: String? = null
            while (found == null && System.currentTimeMillis() < deadline) {
                // Requests without the probe text are skipped, and polling goes on until the
                // deadline.
                found = arrived.poll(1, TimeUnit.SECONDS)?.takeIf { it.contains("probe-17") }
            }
            assertTrue(found != null && found.startsWith("/api/42/envelope/"))
        } finally {
            // Shuts down the Sentry SDK that the report key started before the server stops.
            io.sentry.Sentry.close()
            server.stop(0)
        }
    }
}
