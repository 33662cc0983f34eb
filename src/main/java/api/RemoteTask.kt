package api

import com.google.android.gms.common.api.internal.RemoteCall
import services.ApiSpec

/** A remote call (Play services' RemoteCall) written against ApiSpec.Client: run on the client, it completes [result]. */
interface RemoteTask : RemoteCall<i4.Api.Client, Any?> {
    fun accept(client: ApiSpec.Client, result: Any)

    override fun accept(client: i4.Api.Client, taskSource: Any) {
        accept(client as ApiSpec.Client, taskSource)
    }
}
