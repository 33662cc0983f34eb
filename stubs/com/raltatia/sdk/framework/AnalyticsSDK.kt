// Stand-in for the collector SDK that the app starts beside its own SDK (com.raltatia.sdk.framework):
// it keeps its key and collection switch in preferences and registers receivers for its caller.
package com.raltatia.sdk.framework

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

class AnalyticsSDK {
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE)

    fun initialize(context: Context, apiKey: String) {
        prefs(context).edit().putString("api_key", apiKey).apply()
    }

    fun isDataCollectionEnabled(context: Context): Boolean =
        prefs(context).getBoolean("collecting", false)

    fun startDataCollection(context: Context) {
        prefs(context).edit().putBoolean("collecting", true).apply()
    }

    fun stopDataCollection(context: Context) {
        prefs(context).edit().putBoolean("collecting", false).apply()
    }

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.applicationContext.registerReceiver(receiver, filter)
        }
    }

    fun unRegisterReceiver(context: Context, receiver: BroadcastReceiver) {
        try {
            context.applicationContext.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
    }
}

object SDKFactory {
    private val sdk = AnalyticsSDK()

    @JvmStatic
    fun getTheSDK(): AnalyticsSDK = sdk
}

object TNAT_EXTERNAL_Preference {
    @JvmStatic
    fun setResettableID(context: Context, id: String) {
        context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE).edit()
            .putString("resettable_id", id).apply()
    }
}

class TUException(val exception: Exception?) : Exception(exception)
