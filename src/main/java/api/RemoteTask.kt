package api

import services.ApiSpec

/** A remote call (j4.o_2) written against ApiSpec.Client: run on the client, it completes [result]. */
interface RemoteTask : j4.o_2 {
    fun accept(client: ApiSpec.Client, result: Any)

    override fun i(client: i4.a_2.e_2, taskSource: Any?) {
        accept(client as ApiSpec.Client, taskSource!!)
    }
}
