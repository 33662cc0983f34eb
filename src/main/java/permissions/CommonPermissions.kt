package permissions

import android.content.Context

/** The permission checks that the network tests share. */
class CommonPermissions(val context: Context)
