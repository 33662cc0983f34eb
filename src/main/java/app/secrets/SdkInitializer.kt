/*
 * Decides what starting the SDK means in the current process, and proceeds only in the designated
 * collector app. In the main process, whose name equals the package name, it schedules an
 * INITIALISE_SDK task that carries the key and registers lifecycle observers. In the
 * ":raltatia_sdk" process it queues a CrashInitRunnable once; its completion callback schedules
 * INITIALISE_TASKS and notifies the initialisation listener. Both tasks go to JobScheduler when
 * the device supports it and to a started service otherwise.
 */
package app.secrets

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import app.scheduler.AddLifecycleObserver
import app.scheduler.ExecutionType
import app.scheduler.RemoveLifecycleObserver
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.JobSchedulerTaskExecutorService
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import device.info.CrashInitRunnable
import device.info.ServiceLocatorImpl
import java.util.concurrent.atomic.AtomicBoolean

    /**
     * Class responsible for SDK/service initialisation lifecycle
     */

    object SdkInitializer {

        /**
         * Lets the SDK-process branch queue its runnable at most once per process, because
         * compareAndSet succeeds only on the first call; nothing here resets it.
         */
        val initialising = AtomicBoolean(false)

        fun initialise(
            context: Context,
            apiConfigSecret: String) {

            val application = context.applicationContext as Application

            // The application is set before processInfo() and the other locator lookups that
            // follow.
            ServiceLocatorImpl.instance.setApplication(application)

            // In an app that is not the designated collector, every process returns here and
            // neither branch runs.
            if (!ServiceLocatorImpl.instance.processInfo().isDesignatedCollector()) return

            val processInfo = ServiceLocatorImpl.instance.processInfo()
            // If getProcessName returns null, this test fails, and isSdkProcess is also false, so
            // the call does nothing.
            if (processInfo.getProcessName() == processInfo.getPackageName()) {

                ServiceLocatorImpl.instance.taskBundleProvider()
                // Inside apply, this is the bundle, so the scheduled task receives EXECUTION_TYPE
                // and API_KEY.
                Bundle().apply {
                        putEnumExtra("EXECUTION_TYPE", ExecutionType.INITIALISE_SDK)
                        putString("API_KEY", apiConfigSecret)

                        ServiceLocatorImpl.instance.setApplication(context.applicationContext as Application)
                        // If JobScheduler is supported, the bundle is scheduled as a job;
                        // otherwise TaskSdkService is started with an intent built from it.
                        if (ServiceLocatorImpl.instance.deviceSdk().supportsJobScheduler()) {
                            JobSchedulerTaskExecutorService.schedule(context, this)
                        } else {
                            context.startService(
                                TaskSdkService.createIntent(context,
                                    this)
                            )
                        }
                    }

                // The listener is created once and stored on the locator, so repeated calls reuse
                // the same instance and its crash controller.
                if (ServiceLocatorImpl.instance._applicationLifecycleListener == null) {
                    val crashController = ServiceLocatorImpl.instance.crashController()
                    ServiceLocatorImpl.instance._applicationLifecycleListener = ApplicationLifecycleListener(crashController)
                }
                val applicationLifecycleListener = ServiceLocatorImpl.instance._applicationLifecycleListener!!
                try {
                    val lifecycleOwner = ProcessLifecycleOwner.get()
                    val observerRegistry = ServiceLocatorImpl.instance.observerRegistrar()
                    observerRegistry.register(
                        RemoveLifecycleObserver(
                            lifecycleOwner,
                            applicationLifecycleListener
                        )
                    )
                    ServiceLocatorImpl.instance.observerRegistrar().register(
                        AddLifecycleObserver(
                            lifecycleOwner,
                            applicationLifecycleListener
                        )
                    )
                } catch (e: Error) {
                    // Any Error thrown while getting the owner or registering is caught and
                    // ignored, so initialisation finishes, possibly without observers.
                    e.localizedMessage
                }

            } else if (SdkFacade.isSdkProcess(context)
                && initialising.compareAndSet(false, true)
            ) {

                // Passed by reference to CrashInitRunnable, which decides when to invoke it.
                fun initialisationComplete() {

                    context.toString()
                    // Tasks are scheduled only when the kill switch is enabled and the config
                    // repository is ready; otherwise this step is skipped.
                    if (SdkFacade.isEnabled(context) && ServiceLocatorImpl.instance.configRepository().isReady()) {
                        ServiceLocatorImpl.instance.taskBundleProvider()
                        Bundle().apply {

                            putEnumExtra("EXECUTION_TYPE", ExecutionType.INITIALISE_TASKS)
                            ServiceLocatorImpl.instance.setApplication(context.applicationContext as Application)
                            if (ServiceLocatorImpl.instance.deviceSdk().supportsJobScheduler()) {
                                JobSchedulerTaskExecutorService.schedule(context, this)
                            } else {
                                context.startService(
                                    TaskSdkService.createIntent(
                                        context,
                                        this
                                    )
                                )
                            }
                        }
                    }
                    // The listener is notified whether or not tasks were scheduled above.
                    ServiceLocatorImpl.instance.initialisationListener().onInitialised()
                }
                // Only the queuing happens under the ServiceLocatorImpl lock; the runnable itself
                // runs on the executor.
                synchronized(ServiceLocatorImpl.instance) {
                    // The runnable receives the locator, the key and the completion callback.
                    ServiceLocatorImpl.instance.executor().execute(
                        CrashInitRunnable(
                            ServiceLocatorImpl.instance,
                            apiConfigSecret,
                            ::initialisationComplete
                        )
                    )
                }
            }
        }
    }
