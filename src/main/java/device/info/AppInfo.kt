/*
 * Captures package name, first install time and target SDK from the application at construction,
 * then derives flags from the target SDK once. The getters treat -1 as "not loaded" and query
 * again, and the derived flags rely on the cached target SDK already being set.
 */
package device.info

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import app.usage.JobIdFactory
import kotlin.KotlinVersion

/**
 * Provides information about this application.
 */
class AppInfo(
    context: Application,
    deviceSdk: DeviceSdk
) {

    val context: Context = context

    var packageName: String = context.packageName

    var cachedFirstInstallTime: Long = JobIdFactory.firstInstallTime(context)

    var cachedTargetSdk: Int = JobIdFactory.targetSdkVersion(context)

    val supportsScopedStorage: Boolean

    val supportsApi31: Boolean

    fun getFirstInstallTime(): Long {
        // The initializer fills this field, so a reload only happens if a caller resets the public
        // var to -1.
        if (cachedFirstInstallTime == -1L) {
            cachedFirstInstallTime = JobIdFactory.firstInstallTime(context)
        }
        return cachedFirstInstallTime
    }

    fun getTargetSdk(): Int {
        if (cachedTargetSdk == -1) {
            cachedTargetSdk = JobIdFactory.targetSdkVersion(context)
        }
        return cachedTargetSdk
    }

    var lastUpdateTime: Long = -1L

    val kotlinVersion: String = KotlinVersion.CURRENT.toString()

    /**
     * Null below API 24, where ApplicationInfo has no minSdkVersion.
     */
    @SuppressLint("NewApi")
    val minSdkVersion: Int? = if (deviceSdk.isAtLeastApi24()) {
        context.applicationInfo.minSdkVersion
    } else null

    /**
     * Runs after the property initializers above it; placed before cachedTargetSdk it would read
     * the default 0.
     */
    init {
        // For target 29, scoped storage is true and supportsApi31 false.
        supportsScopedStorage = getTargetSdk() >= Build.VERSION_CODES.Q
        supportsApi31 = getTargetSdk() >= 31
    }

}
