package device.info

import crash.CrashCatcher
import crash.CrashHandler
import startup.InitChecks

class CrashInitRunnable(
    serviceLocator: ServiceLocator2,
    val reportKey: String,
    val runOnAppThread: () -> Unit
) : Runnable {

    val sl: ServiceLocator = serviceLocator

    override fun run() {
        val doInjection = InitChecks.shouldInitialize(sl.context())
        val injectionHelper = sl.injectionHelper()
        // This runs on every call, before the initialization check.
        injectionHelper.injectA8()

        // compareAndSet limits setup to the first successful call, even when run concurrently or
        // repeatedly.
        if (doInjection && sl.initialized.compareAndSet(false, true)) {
            val sl2 = ServiceLocator2

            val pseudoDi = sl2.crashReporter()
            pseudoDi.setReportKey(reportKey)

            val crashCatcher = sl2._crashCatcher
                ?: CrashCatcher(sl2.crashReporter()).also { sl2._crashCatcher = it }

            // This replaces the default handler for every thread in the process.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(crashCatcher)) // set up crash listener

            val injectionInfo = sl2.startupInfoFactory().create(reportKey)
            sl2.startupInfoRepository().save(injectionInfo)

            sl.taskManager()
            sl.taskManager().start()

            sl.testSettings().setEnabled(false)
        }

        // This runs whether or not setup happened.
        runOnAppThread()
    }

}
