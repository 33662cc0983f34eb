package app.secrets

import android.app.Application
import android.content.Context
import device.info.ServiceLocatorImpl

object SdkFacade {
        /**
         * Read once when the object first loads; initialise checks this value, not the kill
         * switch.
         */
        val enabled: Boolean = ServiceLocatorImpl.instance.deviceSdk().isSupported

        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            // Each entry point sets the application first, so ServiceLocatorImpl has it before any
            // lookup.
            ServiceLocatorImpl.instance.setApplication(context.getApplicationContext() as Application)

            return ServiceLocatorImpl.instance.clientCoreSdkFeatureKillSwitch().isEnabled()

        }

        /**
         * Verifies if called within a process purposed for SDK functions, true if so.
         *
         * The SDK process has the SDK suffix
         * (such as [packageName]:raltatia_sdk).
         */

        @JvmStatic
        fun isSdkProcess(context: Context): Boolean {
            ServiceLocatorImpl.instance.setApplication(context.getApplicationContext() as Application)
            val processInfo = ServiceLocatorImpl.instance.processInfo()
            // For example, package "com.example" matches only the process
            // "com.example:raltatia_sdk". A null process name never matches.
            return processInfo.getProcessName() == "${processInfo.getPackageName()}:raltatia_sdk"
        }

        @JvmStatic
        fun getResettableId(context: Context): String {
            ServiceLocatorImpl.instance.setApplication(context.getApplicationContext() as Application)
            return ServiceLocatorImpl.instance.resettableIdRepository().getResettableId()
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
