package api

import services.ApiSpec

/** A call run against a connected API client; it completes [result], its completion source. */
interface RemoteTask {
    fun accept(client: ApiSpec.Client, result: Any)
}
