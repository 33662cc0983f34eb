package app.speedtest.throughput

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/** While started, tells its listener each time the mobile service state changes. */
@Suppress("DEPRECATION")
class ServiceStateDetector {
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

    fun start(context: Context) = start(context.getSystemService(TelephonyManager::class.java))

    fun start(manager: TelephonyManager?) {
        telephonyManager = manager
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

    /** A detector for one throughput job; it watches the telephony manager that it is started on. */
    @Suppress("UNUSED_PARAMETER")
    fun create(telephonyManager: TelephonyManager?, nrStatusPattern: String, nrStateRegex: String) =
        ServiceStateDetector()

    /** A detector for one video test, watching from detectionDelay ms after start for detectionTimeout ms. */
    fun create(telephonyManager: TelephonyManager?, detectionDelay: Long, detectionTimeout: Long) =
        DelayedServiceStateDetector(telephonyManager, detectionDelay, detectionTimeout)
}

/** Tells its callback of mobile service state changes, from its delay after start() until its timeout or stop(). */
class DelayedServiceStateDetector(
    private val telephonyManager: TelephonyManager?,
    private val detectionDelay: Long,
    private val detectionTimeout: Long
) {
    var callback: NetworkConnectionChangedListener? = null
    private val detector = ServiceStateDetector()
    private val handler = Handler(Looper.getMainLooper())

    fun start(manager: TelephonyManager?) {
        detector.listener = NetworkConnectionChangedListener { callback?.onConnectionChanged() }
        handler.postDelayed({ detector.start(manager ?: telephonyManager) }, detectionDelay)
        // A timeout of zero or less watches until stop().
        if (detectionTimeout > 0L) handler.postDelayed({ stop() }, detectionDelay + detectionTimeout)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        detector.stop()
    }
}
