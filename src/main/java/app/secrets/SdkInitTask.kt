package app.secrets

import android.content.Context
import android.content.IntentFilter
import com.raltatia.sdk.framework.TNAT_EXTERNAL_Preference

/**
 * Initialisation invocation handler for the SDK entry point
 */
class SdkInitTask
    constructor(
        private val context: Context,
        private val apiKey: String
    ) : Runnable {

        /**
         * Registers for the SDK initialisation broadcast if data collection is not yet enabled,
         * then initialises the SDK.
         *
         * Sends the resettable ID to the SDK.
         */
        override fun run() {
            AnalyticsBootstrap.analyticsSDK.let { theSDK ->

                if (!theSDK.isDataCollectionEnabled(context) &&
                        SdkFacade.isEnabled(context.applicationContext) && !AnalyticsBootstrap.receiverRegistered) {
                    // The flag is set before registering, so a later run does not register the
                    // same receiver twice.
                    AnalyticsBootstrap.receiverRegistered = true
                    val intentFilter = IntentFilter("SdkInitializationComplete")

                    theSDK.registerReceiver(
                        context,
                        AnalyticsBootstrap.sdkReceiver,
                        intentFilter
                    )
                }

                // The SDK is initialised whether or not the receiver was registered.
                theSDK.initialize(
                    context,
                    apiKey)

                // The resettable ID is passed on every run, not only the first.
                TNAT_EXTERNAL_Preference.setResettableID(
                    context.applicationContext,
                    SdkFacade.getResettableId(context.applicationContext))
            }
        }
    }
