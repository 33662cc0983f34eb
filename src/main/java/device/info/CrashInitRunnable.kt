/*
 * Performs one-time crash-reporting startup: installs the default uncaught-exception handler,
 * saves startup info and starts the task manager, then always hands control to runOnAppThread.
 */
package device.info

import crash.CrashCatcher
import crash.CrashHandler
import startup.InitChecks

class CrashInitRunnable(
    serviceLocator: ServiceLocatorImpl,
    val reportKey: String,
    val runOnAppThread: () -> Unit
) : Runnable {

    val locator: ServiceLocator = serviceLocator

    override fun run() {
        val doInjection = InitChecks.shouldInitialize(locator.context())
        val injectionHelper = locator.injectionHelper()
        // Runs on every call, even when initialization is skipped.
        injectionHelper.injectA8()

        // shouldInitialize is checked first, so a false result leaves the flag unset and a later
        // run can still initialize; compareAndSet then limits the block to one run.
        if (doInjection && locator.initialized.compareAndSet(false, true)) {
            val sdkLocator = ServiceLocatorImpl

            val crashReporter = sdkLocator.crashReporter()
            crashReporter.setReportKey(reportKey)

            // Reuses the cached catcher, or builds and stores one.
            val crashCatcher = sdkLocator._crashCatcher
                ?: CrashCatcher(sdkLocator.crashReporter()).also { sdkLocator._crashCatcher = it }

            // Replaces the process-wide default handler.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(crashCatcher)) // set up crash listener

            val injectionInfo = sdkLocator.startupInfoFactory().create(reportKey)
            sdkLocator.startupInfoRepository().save(injectionInfo)

            locator.taskManager()
            locator.taskManager().start()

            locator.testSettings().setEnabled(false)
        }

        // Called whether or not initialization happened.
        runOnAppThread()
    }

}
