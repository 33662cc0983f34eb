package base

import androidx.fragment.app.Fragment
import permissions.AlertDialogs

/**
 * A screen with its layout: while started it is attached to its view model (when it is an
 * MvvmView), and permission results reach it as a PermissionCallback.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutIdValue: Int

    abstract fun onStateCleared()

    abstract fun onRetryRequested()

    override fun onStart() {
        super.onStart()
        (this as? MvvmView)?.let { it.viewModel.attach(it) }
    }

    override fun onStop() {
        (this as? MvvmView)?.viewModel?.detach()
        super.onStop()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (this as? AlertDialogs.PermissionCallback)?.let {
            AlertDialogs.onRequestPermissionsResult(requestCode, permissions, grantResults, it)
        }
    }
}
