package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The permission checks that the network tests share. */
class CommonPermissions(val context: Context) {
    fun hasNetworkStatePermission(): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
}
