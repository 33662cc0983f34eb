package app.scheduler

import androidx.lifecycle.o_2
import androidx.lifecycle.v_2
import com.raltatia.sdk.domain.ApplicationLifecycleListener

class AddLifecycleObserver(
    val lifecycleOwner: v_2?,
    val listener: ApplicationLifecycleListener
) : () -> Unit {
    public override fun invoke() {
        // A null owner or a null lifecycle makes this call a no-op.
        val lifecycle: o_2? = lifecycleOwner?.p
        if (lifecycle != null) {
            lifecycle.c(listener)
        }
    }
}
