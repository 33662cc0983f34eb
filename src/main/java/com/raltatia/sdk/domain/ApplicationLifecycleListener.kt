package com.raltatia.sdk.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Tells the SDK process when the app comes to the foreground and when it leaves it. */
class ApplicationLifecycleListener(private val crashController: CrashController) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) = crashController.setAppVisible(true)

    override fun onStop(owner: LifecycleOwner) = crashController.setAppVisible(false)
}
