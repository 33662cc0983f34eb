package androidx.lifecycle

/** The project's handle on a lifecycle: c adds an observer, a removes it. */
class o_2(@JvmField val lifecycle: Lifecycle) {
    fun c(observer: LifecycleObserver) = lifecycle.addObserver(observer)

    fun a(observer: LifecycleObserver) = lifecycle.removeObserver(observer)
}
