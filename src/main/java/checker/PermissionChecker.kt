/*
 * Answers true when either fine or coarse location access is granted to the given context's app.
 */
package checker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the app holds a location permission. */
class PermissionChecker(private val context: Context) {
    /**
     * any stops at the first granted permission, so coarse location is checked only when fine is
     * denied.
     */
    fun hasLocationPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
