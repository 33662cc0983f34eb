/*
 * A Binder stub that receives IPC transactions for a video test service and dispatches them by
 * code. Code 1 sets the listener. Codes 2 and 4 read test data, map it to playback info, pass it
 * to the callback's start or completion and echo the data back. Code 3 calls stop. Each handler
 * casts this object to VideoTestService, so an instance that is not one fails with
 * ClassCastException. The constructor attaches the stub as its own local interface, letting
 * same-process callers reach it directly.
 */
package app.scheduler

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import app.consent.PlaybackInfoMapper
import app.service.VideoTestService
import app.video.VideoTestData

abstract class VideoTestStub : Binder(), IInterface {
    /**
     * The stub is its own binder, so it returns itself.
     */
    final override fun asBinder(): IBinder {
        return this
    }

    public final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Android declares reply nullable (one-way calls have none); every call handled here has one.
        val reply = reply ?: return super.onTransact(code, data, null, flags)
        when (code) {
            1 -> {
                // enforceInterface checks that the caller wrote the same descriptor token, and
                // throws SecurityException if not.
                data.enforceInterface(DESCRIPTOR)
                val ibinder: IBinder? = data.readStrongBinder()
                val listener: OnVideoTestListener? = if (ibinder == null) {
                    null
                } else {
                    // A listener in the same process is used directly. A remote one is wrapped in
                    // a proxy that forwards calls over the binder. A null binder clears the
                    // listener.
                    val iin: IInterface? = ibinder.queryLocalInterface(LISTENER_DESCRIPTOR)
                    if (iin != null && iin is OnVideoTestListener) {
                        iin
                    } else {
                        OnVideoTestListener.Stub.ListenerProxy(ibinder)
                    }
                }
                (this as VideoTestService).listener = listener
                reply.writeNoException()
                return true
            }

            2 -> {
                data.enforceInterface(DESCRIPTOR)
                // A leading int marks presence: 0 means no object follows, and any other value
                // means a VideoTestData parcel follows.
                val testData: VideoTestData? = if (0 != data.readInt()) {
                    VideoTestData.CREATOR.createFromParcel(data)
                } else {
                    null
                }
                val service = this as VideoTestService
                val playbackInfo = PlaybackInfoMapper.toPlaybackInfo(testData!!)
                // With no callback set, nothing starts, but the reply is still written.
                service.callback?.start(playbackInfo)
                reply.writeNoException()
                // The reply echoes the test data back, with 1 marking it non-null.
                reply.writeInt(1)
                // This flag marks the written object as a return value rather than an argument.
                testData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
                return true
            }

            3 -> {
                data.enforceInterface(DESCRIPTOR)
                (this as VideoTestService).callback?.stop()
                reply.writeNoException()
                return true
            }

            4 -> {
                data.enforceInterface(DESCRIPTOR)
                val testData: VideoTestData? = if (0 != data.readInt()) {
                    VideoTestData.CREATOR.createFromParcel(data)
                } else {
                    null
                }
                val service = this as VideoTestService
                val playbackInfo = PlaybackInfoMapper.toPlaybackInfo(testData!!)
                // Mirrors code 2, but reports completion instead of start.
                service.callback?.completion(playbackInfo)
                reply.writeNoException()
                reply.writeInt(1)
                testData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
                return true
            }

            // The descriptor query is answered without reading any data.
            IBinder.INTERFACE_TRANSACTION -> {
                reply.writeString(DESCRIPTOR)
                return true
            }
        }
        // Codes not handled here go to Binder's default handling.
        return super.onTransact(code, data, reply, flags)
    }

    init {
        // Registering under the descriptor makes queryLocalInterface with this descriptor return
        // this object.
        this.attachInterface(this, DESCRIPTOR)
    }

    companion object {
        /**
         * Both descriptors must match the tokens the client side writes and queries.
         */
        private const val DESCRIPTOR = "com.raltatia.sdk.data.task.VideoTestIBinder"
        private const val LISTENER_DESCRIPTOR = "com.raltatia.sdk.data.task.OnVideoTestListener"
    }
}
