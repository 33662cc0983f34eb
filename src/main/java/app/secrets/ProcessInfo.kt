package app.secrets

import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.os.Process

/**
 * Facility for retreiving information about the current app process.
 */
class ProcessInfo(private val context: Application, private val activityManager: ActivityManager) {

    /**
     * Whether this app is the one chosen to collect data among the apps
     * that declare the data collector receiver.
     */
    fun isDesignatedCollector(): Boolean {
        // The checks run in order. A package name containing the first hard-coded package always
        // wins. If that package is among the receivers, every other app loses. Next comes the
        // second hard-coded package. After that, the alphabetically first remaining receiver wins.
        val packageName = getPackageName()
        if (packageName.contains("com.staircase3.raltatia")) {
            return true
        }
        val intent = Intent("com.raltatia.IS_DATA_COLLECTOR", null)
        val receivers = context.packageManager.queryBroadcastReceivers(intent, 0)
        val receiverPackages = receivers.map { it.activityInfo.packageName }
        val otherPackages = ArrayList<String>()
        var raltaTiaFound = false
        var meteorFound = false
        for (receiverPackage in receiverPackages) {
            if (receiverPackage.contains("com.staircase3.raltatia")) {
                raltaTiaFound = true
                continue
            }
            if (receiverPackage.contains("meteor.test.and.grade.internet.connection.speed")) {
                meteorFound = true
                continue
            }
            otherPackages.add(receiverPackage)
        }
        // Sorting gives the same pick in every app that runs this check. For example, receivers
        // "b.app" and "a.app" choose "a.app".
        otherPackages.sort()
        if (raltaTiaFound) {
            return false
        }
        if (packageName.contains("meteor.test.and.grade.internet.connection.speed")) {
            return true
        }
        if (meteorFound) {
            return false
        }
        val firstPackage = otherPackages.firstOrNull()
        // With no other receivers, this app collects; else only the chosen package does.
        return if (firstPackage != null) packageName == firstPackage else true
    }

    /**
     * Returns the name of the current process
     *
     * @return - Name of the current process else null
     */

    fun getProcessName(): String? {
        // runningAppProcesses can be null. In that case, or when no entry has this pid, the result
        // is null.
        val runningProcesses = activityManager.runningAppProcesses
        if (runningProcesses != null) {
            for (processInfo in runningProcesses) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName
                }
            }
        }
        return null
    }

    fun getPackageName(): String {
        return context.applicationContext.packageName
    }

}
