package device.info

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import app.secrets.ProcessInfo
import reporting.CrashReporter
import repository.DateTimeRepository
import startup.StartupInfoFactory
import startup.StartupInfoRepository
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SDK's locator: builds each dependency on first use and keeps it. The one instance is
 * [ServiceLocator2]; `ServiceLocator.instance`, `ServiceLocator.from(app)`, `ServiceLocator2.instance`
 * and `ServiceLocatorImpl.instance` all name it.
 */
open class ServiceLocator {

    companion object {
        val instance: ServiceLocator2
            get() = ServiceLocator2

        /** Hands the application to the locator and returns it. */
        @JvmStatic
        fun from(application: Application): ServiceLocator2 =
            ServiceLocator2.also { it.setApplication(application) }
    }

    /** The locator itself, as callers reach it through `ServiceLocator2.instance`. */
    val instance: ServiceLocator2
        get() = ServiceLocator2

    @JvmField var application: Application? = null
    @JvmField var _deviceSdk: DeviceSdk? = null
    @JvmField var _dateTimeRepository: DateTimeRepository? = null
    @JvmField var _executor: ExecutorService? = null
    @JvmField var _processInfo: ProcessInfo? = null
    @JvmField var _startupInfoFactory: StartupInfoFactory? = null
    @JvmField var _startupInfoRepository: StartupInfoRepository? = null

    /** Set once by the first set-up; CrashInitRunnable runs its one-time set-up on it. */
    @JvmField val initialized = AtomicBoolean(false)

    fun setApplication(application: Application) {
        this.application = application
    }

    fun application(): Application =
        application ?: throw IllegalStateException("ServiceLocator used before setApplication")

    fun app(): Application = application()

    fun context(): Context = application()

    fun deviceSdk(): DeviceSdk =
        _deviceSdk ?: DeviceSdk(Build.VERSION.SDK_INT).also { _deviceSdk = it }

    fun dateTimeRepository(): DateTimeRepository =
        _dateTimeRepository ?: DateTimeRepository().also { _dateTimeRepository = it }

    @Synchronized
    fun executor(): ExecutorService =
        _executor ?: ReportingThreadPool(crashReporter()).also { _executor = it }

    fun processInfo(): ProcessInfo = _processInfo ?: ProcessInfo(
        application(),
        application().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    ).also { _processInfo = it }

    fun startupInfoFactory(): StartupInfoFactory =
        _startupInfoFactory ?: StartupInfoFactory(dateTimeRepository()).also { _startupInfoFactory = it }

    fun startupInfoRepository(): StartupInfoRepository =
        _startupInfoRepository ?: StartupInfoRepository(context()).also { _startupInfoRepository = it }

    open fun crashReporter(): CrashReporter = instance.crashReporter()
}

/** Other names of the same locator. */
typealias ServiceLocatorImpl = ServiceLocator2
typealias BaseServiceLocator = ServiceLocator
typealias ExecutorService = java.util.concurrent.ExecutorService
