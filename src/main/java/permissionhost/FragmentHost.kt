/*
 * Wraps a fragment so permission code can reach its context, rationale check and permission
 * request.
 */
package permissionhost

import androidx.fragment.app.Fragment

/** The fragment that asks for permissions and hears the answer. */
class FragmentHost(val fragment: Fragment) {
    /**
     * requireContext throws when the fragment is not attached.
     */
    fun context() = fragment.requireContext()

    fun shouldShowRationale(permission: String) = fragment.shouldShowRequestPermissionRationale(permission)

    @Suppress("DEPRECATION")
    fun requestPermissions(permissions: Array<String>, requestCode: Int) = fragment.requestPermissions(permissions, requestCode)

    companion object {
        fun of(fragment: Fragment) = FragmentHost(fragment)
    }
}
