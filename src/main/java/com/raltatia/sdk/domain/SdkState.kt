package com.raltatia.sdk.domain

import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** Announces a finished SDK start-up to the app, whose collector waits for "SdkInitializationComplete". */
class InitialisationListener(private val context: Context) {
    fun onInitialised() {
        context.sendBroadcast(Intent("SdkInitializationComplete").setPackage(context.packageName))
    }
}

/** Tells its listeners that the SDK is starting or that its enabled or consent state changed. */
class SdkStateNotifier {
    interface Listener {
        fun onInitialising()
        fun onStateChanged()
    }

    val listeners = CopyOnWriteArrayList<Listener>()

    fun onInitialising() = listeners.forEach { it.onInitialising() }

    fun onStateChanged() = listeners.forEach { it.onStateChanged() }
}

/** An install's resettable id: made once and kept in the SDK's preferences. */
class ResettableIdRepository(private val context: Context) {
    @Synchronized
    fun getResettableId(): String {
        val prefs = context.getSharedPreferences("raltatia_sdk_ids", Context.MODE_PRIVATE)
        return prefs.getString("resettable_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("resettable_id", it).apply() }
    }
}

/** The SDK's test-mode switch, kept in its preferences. */
class TestSettings(private val context: Context) {
    fun setEnabled(enabled: Boolean) {
        context.getSharedPreferences("raltatia_sdk_test", Context.MODE_PRIVATE).edit()
            .putBoolean("enabled", enabled).apply()
    }
}

/**
 * Readies the SDK process for Android 8 (API 26) background limits: from there, commands reach
 * the SDK process only as jobs.
 */
class InjectionHelper {
    @Volatile
    var jobsOnly = false

    fun injectA8() {
        jobsOnly = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }
}

/** Whether the SDK may run: off when the backend or a command has disabled it. */
fun interface KillSwitch {
    fun isEnabled(): Boolean
}

/** The SDK's run-time state: [enabled] by the kill switch; its optional features on once a remote config is applied. */
class RuntimeConfig(private val configRepository: app.storage.SettingsStore) {
    val enabled: Boolean get() = configRepository.isSdkEnabled

    fun isFeatureEnabled(): Boolean = configRepository.isEnabled
}
