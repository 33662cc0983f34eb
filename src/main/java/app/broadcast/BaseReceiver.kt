package app.broadcast

import android.content.BroadcastReceiver
import android.content.IntentFilter

/** A receiver that knows which broadcasts it wants. */
interface IntentFilterHolder {
    fun intentFilter(): IntentFilter
}

abstract class BaseReceiver : BroadcastReceiver(), IntentFilterHolder
