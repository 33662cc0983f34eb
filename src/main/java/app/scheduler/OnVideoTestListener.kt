package app.scheduler

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** The client's listener of the video test service, across processes. */
interface OnVideoTestListener : IInterface {

    /** A listener in this process: registered under its descriptor, so the service uses it directly. */
    abstract class Stub : Binder(), OnVideoTestListener {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        /** A listener in another process, reached through its binder. */
        class ListenerProxy(private val remote: IBinder) : OnVideoTestListener {
            override fun asBinder(): IBinder = remote
        }

        companion object {
            const val DESCRIPTOR = "com.raltatia.sdk.data.task.OnVideoTestListener"
        }
    }
}
