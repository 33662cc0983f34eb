package endpoint

import java.net.HttpURLConnection

/** A named HTTP server address that opens connections to itself. */
interface HttpEndpoint {
    val name: String
    val url: String

    /** A connection to [url], or null when none can be opened. */
    fun openConnection3(): HttpURLConnection?
}
