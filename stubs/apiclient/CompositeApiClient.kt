// Stand-in for Play services' client that joins two API connections, with the members that the project calls.
package apiclient

import android.os.Bundle
import apiresult.ApiConnectionResult
import java.util.concurrent.locks.ReentrantLock

/** The callbacks of the primary connection. */
interface ConnectionCallbacksListener {
    fun onConnected(connectionHint: Bundle?)

    fun onConnectionResult(result: ApiConnectionResult)

    fun onConnectionSuspended(cause: Int, retry: Boolean)
}

/**
 * Two connections that count as one: connected once both results are in and succeeded, failed
 * with the first failed result otherwise.
 */
class CompositeApiClient(val callbacks: Callbacks) {
    interface Callbacks {
        fun onConnected(connectionHint: Bundle?)

        fun onConnectionFailed(result: ApiConnectionResult)

        fun onConnectionSuspended(cause: Int)
    }

    val lock = ReentrantLock()
    var connectionHint: Bundle? = null
    var primaryResult: ApiConnectionResult? = null
    var secondaryResult: ApiConnectionResult? = null
    var suspended = false

    companion object {
        @JvmStatic
        fun checkConnectionComplete(client: CompositeApiClient) {
            val primary = client.primaryResult ?: return
            val secondary = client.secondaryResult ?: return
            when {
                primary.isSuccess() && secondary.isSuccess() -> client.callbacks.onConnected(client.connectionHint)
                !primary.isSuccess() -> client.callbacks.onConnectionFailed(primary)
                else -> client.callbacks.onConnectionFailed(secondary)
            }
        }

        /** Both connections are down: their results are cleared and the callbacks hear the cause. */
        @JvmStatic
        fun notifySuspended(client: CompositeApiClient, cause: Int, retry: Boolean) {
            client.primaryResult = null
            client.secondaryResult = null
            client.callbacks.onConnectionSuspended(cause)
        }
    }
}
