package app.fusedlocation

import android.location.Location
import app.storage2.CompletionSource
import services.ApiSpec

/** The connected location client; its service takes the calls. */
interface LocationClient : ApiSpec.Client {
    fun hasFeature(feature: String): Boolean

    fun getService(): Any
}

/** The remote location service behind a LocationClient. */
interface LocationService {
    fun updateLocation(location: Location?)

    fun updateLocation(location: Location?, callback: StatusCallback)
}

/** Completes [completionSource] when the service reports the status of a call. */
class StatusCallback(val status: Any?, val completionSource: CompletionSource) {
    fun onStatus(success: Boolean, error: Exception? = null) {
        if (success) completionSource.trySetResult(null) else completionSource.trySetException(error ?: IllegalStateException("Call failed"))
    }
}

object LocationApi {
    /** Identifies the location API among a client's APIs. */
    @JvmField
    val clientKey = Any()
}
