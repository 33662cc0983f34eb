package app.secrets

import android.app.Application
import android.content.Context
import device.info.ServiceLocator2

object SdkFacade {
        /**
         * Read once when the object first loads; initialise checks this value, not the kill
         * switch.
         */
        val enabled: Boolean = ServiceLocator2.instance.deviceSdk().isSupported

        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            // Each entry point sets the application first, so ServiceLocator2 has it before any
            // lookup.
            ServiceLocator2.instance.setApplication(context.getApplicationContext() as Application)

            return ServiceLocator2.instance.clientCoreSdkFeatureKillSwitch().isEnabled()

        }

        /**
         * Verifies if called within a process purposed for SDK functions, true if so.
         *
         * The SDK process has the SDK suffix
         * (such as [packageName]:raltatia_sdk).
         */

        @JvmStatic
        fun isSdkProcess(context: Context): Boolean {
            ServiceLocator2.instance.setApplication(context.getApplicationContext() as Application)
            val processInfo = ServiceLocator2.instance.processInfo()
            // For example, package "com.example" matches only the process
            // "com.example:raltatia_sdk". A null process name never matches.
            return processInfo.getProcessName() == "${processInfo.getPackageName()}:raltatia_sdk"
        }

        @JvmStatic
        fun getResettableId(context: Context): String {
            ServiceLocator2.instance.setApplication(context.getApplicationContext() as Application)
            return ServiceLocator2.instance.resettableIdRepository().getResettableId()
        }

        /**
         * Initialises the SDK when it is enabled.
         *
         * Initialises tasks for automatic execution within the SDK process.
         */

        @JvmStatic
        fun initialise(
            context: Context,
            clientKey: String,
        ) {
            // On an unsupported device nothing is scheduled or initialised.
            if (!enabled) return
            return SdkInitializer.initialise(
                context,
                clientKey
            )
        }
    }
