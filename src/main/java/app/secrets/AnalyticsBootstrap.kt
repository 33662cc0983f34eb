/*
 * Keeps one SDK instance and a one-shot broadcast receiver. When the SDK's initialisation
 * broadcast arrives, the receiver starts data collection on a new thread and unregisters itself.
 * SdkInitTask sets receiverRegistered before it registers sdkReceiver, and onReceive clears it, so
 * the flag tracks whether the receiver is currently registered.
 */
package app.secrets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.raltatia.sdk.framework.AnalyticsSDK
import com.raltatia.sdk.framework.SDKFactory

object AnalyticsBootstrap {

    val analyticsSDK: AnalyticsSDK = SDKFactory.getTheSDK()
    private val sdkEnabled = SdkFacade.enabled

    var receiverRegistered = false

    var clientKey: String? = null

    var apiKey: String? = null

    val sdkReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                // Collection starts on a separate thread, and only when the kill switch reports
                // enabled and the current process is not the SDK process.
                Thread(
                    object : Runnable {
                        override fun run() {
                            analyticsSDK.let { theSDK ->
                                if (SdkFacade.isEnabled(context.applicationContext) && !isInSdkProcess(context.applicationContext)) {
                                    theSDK.startDataCollection(context.applicationContext)
                                }
                            }
                        }
                    }).start()

                analyticsSDK.unRegisterReceiver(
                    context,
                    sdkReceiver
                )
                // Clearing the flag lets a later SdkInitTask run register the receiver again.
                receiverRegistered = false
            }
        }

    @JvmStatic
    fun isInSdkProcess(context: Context): Boolean {
        return SdkFacade.isSdkProcess(context.applicationContext)
    }
}
