package app.usage

import android.content.Context
import java.util.UUID

/** Makes the unique id of each job run; its statics read the installed package's facts (-1 when they can't be read). */
open class JobIdFactory {
    fun newId(): String = UUID.randomUUID().toString()

    companion object {
        @JvmStatic
        fun firstInstallTime(context: Context): Long = try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Exception) {
            -1L
        }

        @JvmStatic
        fun targetSdkVersion(context: Context): Int =
            context.applicationInfo?.targetSdkVersion ?: -1
    }
}
