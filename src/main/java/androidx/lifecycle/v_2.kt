package androidx.lifecycle

/** The project's handle on a lifecycle owner (the process's, for the SDK); p is its lifecycle. */
class v_2(owner: LifecycleOwner) {
    @JvmField
    val p: o_2 = o_2(owner.lifecycle)
}
