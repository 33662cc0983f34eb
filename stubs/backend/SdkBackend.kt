package backend

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the SDK's backend, on 127.0.0.1: GET <url>/config serves the given config file
 * (404 while it does not exist), and every POST or PUT is kept in [uploads] with its path.
 */
class SdkBackend(private val configFile: File) : Closeable {

    class Upload(val path: String, val body: ByteArray)

    val uploads = CopyOnWriteArrayList<Upload>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                val path = it.requestURI.path
                when {
                    it.requestMethod == "GET" && path.endsWith("/config") && configFile.exists() -> {
                        val body = configFile.readBytes()
                        it.sendResponseHeaders(200, body.size.toLong())
                        it.responseBody.write(body)
                    }
                    it.requestMethod == "POST" || it.requestMethod == "PUT" -> {
                        uploads.add(Upload(path, it.requestBody.readBytes()))
                        it.sendResponseHeaders(200, -1)
                    }
                    else -> it.sendResponseHeaders(404, -1)
                }
            }
        }
        start()
    }

    /** The API endpoint that the client key names when runs point at this backend. */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
