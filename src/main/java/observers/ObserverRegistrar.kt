package observers

import android.os.Handler
import android.os.Looper

/** Runs lifecycle registrations on the main thread, where androidx lifecycles accept them. */
class ObserverRegistrar(private val handler: Handler = Handler(Looper.getMainLooper())) {
    fun register(registration: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) registration() else handler.post(registration)
    }
}
