package deferred

/** A value that becomes available later; handlers get it once it is there. */
interface DeferredValue<T> {
    fun whenAvailable(handler: Handler<T>)

    fun interface Handler<T> {
        fun onDeferred(provider: ValueProvider<T>)
    }
}

fun interface ValueProvider<T> {
    fun get(): T
}
