package app.fusedlocation

import j4.ListenerHolder
import com.google.android.gms.tasks.TaskCompletionSource
import reporting.CrashReporter
import endpoint.HttpEndpoint
import server.AppConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * config and target hold different types depending on the constructor, and each member casts them
 * to the type it expects. Calling name or url on an instance built from ListenerHolder, for example,
 * throws ClassCastException.
 */
open class HttpConnection : ClientHolder, HttpEndpoint {

    @JvmField
    var config: Any?

    @JvmField
    var target: Any? = null

    constructor(config: AppConfig) {
        this.config = config
        // A malformed URL leaves target null; openConnection3 then hits the caught
        // NullPointerException and returns null.
        try {
            target = URL(config.url) // We catch the exception below so `target` can be null
        } catch (e: MalformedURLException) {
        }
    }

    constructor(testConfigMapper: TestConfigMapper, crashReporter: CrashReporter) {
        target = testConfigMapper
        config = crashReporter
    }

    constructor(listenerHolder: ListenerHolder, completionSource: TaskCompletionSource<Any?>) {
        target = listenerHolder
        config = completionSource
    }

    final override val name: String
        get() = (config as AppConfig).name
    final override val url: String
        get() = (config as AppConfig).url

    override fun openConnection3(): HttpURLConnection? {
        var connection: HttpURLConnection? = null
        try {
            connection = (target as URL).openConnection() as HttpURLConnection
            // Connect timeout is 2 s and read timeout is 1 s. If a later setting throws, the
            // connection comes back with only the earlier settings applied.
            connection.connectTimeout = 2000
            connection.readTimeout = 1000
            connection.setRequestProperty("Accept-Encoding", "identity")
        } catch (e: IOException) {
        } catch (e: NullPointerException) {
        } catch (e: IllegalStateException) {
        }
        return connection
    }

    final override fun setClient(listenerHolder: ListenerHolder) {
        throw IllegalStateException()
    }

    final override fun getClient(): ListenerHolder? {
        return target as ListenerHolder?
    }

    /**
     * Completes the TaskCompletionSource with a null result; only valid on the ListenerHolder constructor.
     */
    final override fun release() {
        (config as TaskCompletionSource<Any?>).trySetResult(null)
    }
}
