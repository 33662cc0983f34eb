/*
 * A no-argument function object that removes the listener from the owner's lifecycle observers
 * when invoked; with a null owner, invoking it does nothing.
 */
package app.scheduler

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.raltatia.sdk.domain.ApplicationLifecycleListener

class RemoveLifecycleObserver(
    val lifecycleOwner: LifecycleOwner?,
    val listener: ApplicationLifecycleListener
) : () -> Unit {
    public override fun invoke() {
        val lifecycle: Lifecycle? = lifecycleOwner?.lifecycle
        if (lifecycle != null) {
            lifecycle.removeObserver(listener)
        }
    }
}
