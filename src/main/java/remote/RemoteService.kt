package remote

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** A service in another process, reached over its binder. */
interface RemoteService : IInterface {

    abstract class Stub : Binder(), RemoteService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "remote.RemoteService"

            /** The local service when the binder lives in this process, else a proxy; null for null. */
            @JvmStatic
            fun asInterface(binder: IBinder?): RemoteService? {
                if (binder == null) return null
                val local = binder.queryLocalInterface(DESCRIPTOR)
                return local as? RemoteService ?: Proxy(binder)
            }
        }
    }

    class Proxy(private val remote: IBinder) : RemoteService {
        override fun asBinder(): IBinder = remote
    }
}
