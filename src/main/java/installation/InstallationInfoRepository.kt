package installation

import android.content.pm.PackageManager

/** The app's installation (installer, install times), read through the package manager. */
class InstallationInfoRepository(val packageManager: PackageManager, val packageName: String)
