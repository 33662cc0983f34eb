package app.network

import android.os.Handler
import android.os.Looper
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArraySet

enum class NetworkEvent { CELLULAR_CONNECTED_STATE_UPDATED, CONNECTIVITY_STATE_UPDATED, CONNECTIVITY_CHANGE_UPDATED }

fun interface NetworkEventHandler {
    fun onStateUpdated()
}

enum class NetworkGeneration { TWO_G, THREE_G, FOUR_G, FIVE_G }

/**
 * Network events come in bursts while a link settles. Each event is held until none of its kind
 * has come for [settleMs], then the handlers of that event hear it once.
 */
class NetworkEventStabiliser(private val settleMs: Long = 1000L, looper: Looper = Looper.getMainLooper()) {
    private val mainHandler = Handler(looper)
    private val pending = EnumMap<NetworkEvent, Runnable>(NetworkEvent::class.java)
    private val handlers = NetworkEvent.values().associateWith { CopyOnWriteArraySet<NetworkEventHandler>() }

    fun addHandler(event: NetworkEvent, handler: NetworkEventHandler) {
        handlers.getValue(event).add(handler)
    }

    fun emit(event: NetworkEvent) {
        val task = synchronized(pending) {
            pending.getOrPut(event) { Runnable { handlers.getValue(event).forEach { it.onStateUpdated() } } }
        }
        mainHandler.removeCallbacks(task)
        mainHandler.postDelayed(task, settleMs)
    }
}
