package eventing

/** A set of listeners that are told of events one at a time. */
interface ListenerList {
    /** An event, delivered to each listener in turn. */
    fun interface Event<T> {
        fun invoke(listener: T)
    }
}
