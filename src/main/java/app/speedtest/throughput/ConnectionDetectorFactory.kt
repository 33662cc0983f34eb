package app.speedtest.throughput

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/** While started, tells its listener each time the mobile service state changes. */
@Suppress("DEPRECATION")
class ConnectionDetectorFactory {
    var listener: NetworkConnectionChangedListener? = null
    private var telephonyManager: TelephonyManager? = null
    private var lastState: ServiceState? = null

    private val phoneStateListener = object : PhoneStateListener(Runnable::run) {
        override fun onServiceStateChanged(serviceState: ServiceState?) {
            val previous = lastState
            lastState = serviceState
            if (previous != null && previous != serviceState) listener?.onConnectionChanged()
        }
    }

    fun start(context: Context) {
        telephonyManager = context.getSystemService(TelephonyManager::class.java)
        try {
            telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE)
        } catch (e: SecurityException) {
            telephonyManager = null
        }
    }

    fun stop() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        telephonyManager = null
        lastState = null
    }
}
