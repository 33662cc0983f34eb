/*
 * Drives a runtime permission request for a fragment that implements PermissionCallback. show
 * reports an immediate grant, shows a rationale dialog, or asks the system directly. The fragment
 * then passes the system's answer to onRequestPermissionsResult, which splits it and calls back.
 */
package permissions

import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/** Runtime permission requests, with a rationale dialog when the system says one is due. */
object AlertDialogs {

    interface PermissionCallback {
        fun onPermissionsGranted(requestCode: Int, permissions: ArrayList<String>)

        fun onPermissionsDenied(requestCode: Int, permissions: MutableList<String>)
    }

    fun show(request: AlertDialogBuilder) {
        val host = request.host
        // The cast throws ClassCastException if the host fragment does not implement
        // PermissionCallback.
        val callback = host.fragment as PermissionCallback
        if (request.permissions.all { ContextCompat.checkSelfPermission(host.context(), it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionsGranted(request.requestCode, ArrayList(request.permissions.asList()))
        } else if (request.permissions.any { host.shouldShowRationale(it) }) {
            // The dialog appears if any one permission needs a rationale. Declining reports every
            // requested permission as denied without asking the system.
            AlertDialog.Builder(host.context(), request.theme)
                .setMessage(request.rationale)
                .setPositiveButton(request.positiveButton) { _, _ -> host.requestPermissions(request.permissions, request.requestCode) }
                .setNegativeButton(request.negativeButton) { _, _ ->
                    callback.onPermissionsDenied(request.requestCode, request.permissions.toMutableList())
                }
                .show()
        } else {
            host.requestPermissions(request.permissions, request.requestCode)
        }
    }

    /** Splits the system's answer into the granted and the denied permissions and reports each. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, callback: PermissionCallback) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // getOrNull makes a missing grant result count as denied rather than throw.
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
        }
        // Both callbacks can fire for one answer, and an empty answer fires neither.
        if (granted.isNotEmpty()) {
            callback.onPermissionsGranted(requestCode, granted)
        }
        if (denied.isNotEmpty()) {
            callback.onPermissionsDenied(requestCode, denied)
        }
    }
}
