package queue

import events.Event
import events.EventListener
import events.NoOpEventListener

/** Hands events to its listener; events that arrive before a real listener is set wait for it. */
class EventQueue {
    @JvmField
    val pendingEvents: MutableList<Event?> = ArrayList()

    var delegate: EventListener = NoOpEventListener()
        set(listener) {
            synchronized(this) {
                field = listener
                if (listener !is NoOpEventListener) {
                    pendingEvents.forEach { listener.dispatch(it) }
                    pendingEvents.clear()
                }
            }
        }
}
