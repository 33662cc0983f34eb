package androidx.lifecycle

/**
 * The project's handle on a lifecycle: a adds an observer, c removes it. SdkInitializer registers
 * AddLifecycleObserver (c) and then RemoveLifecycleObserver (a), so the listener ends registered once.
 */
class o_2(@JvmField val lifecycle: Lifecycle) {
    fun a(observer: LifecycleObserver) = lifecycle.addObserver(observer)

    fun c(observer: LifecycleObserver) = lifecycle.removeObserver(observer)
}
