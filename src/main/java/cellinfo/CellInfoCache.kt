/*
 * Listens to one SIM's telephony manager through a TelephonyCallback and keeps what it reports.
 * startListening registers an inner Callback on the given executor and keeps a Registration that
 * can later remove it. The callback's methods write into the shared lists under the lock. onCells
 * also copies the listener list inside the lock and notifies the copy outside it. Nothing arrives
 * through the callback unless startListening found a manager on API 31 or later and registration
 * did not throw.
 */
package cellinfo

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import telephony.CellInfoListener
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The latest cells, signal strengths, service states and display info that one SIM's telephony
 * manager reported while listening; [listeners] hear each new cell list.
 */
class CellInfoCache(val manager: TelephonyManager?, val executor: Executor, val tag: String = "cells") {
    /**
     * Guards the cell, signal-strength, service-state and listener lists; each write to them here
     * takes it.
     */
    val lock = Any()
    val isListening = AtomicBoolean(false)
    val cellInfo: MutableList<CellInfo> = ArrayList()
    val signalStrengths: MutableList<SignalStrength> = ArrayList()
    val serviceStates: MutableList<ServiceState> = ArrayList()
    val listeners: MutableList<CellInfoListener> = ArrayList()
    var displayOverride: Int = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE
    /**
     * Set only when registration succeeded; calling unregister removes the callback from the same
     * manager.
     */
    var listener: Registration? = null

    fun interface Registration {
        fun unregister()
    }

    /** Registers for the manager's cell, signal, service-state and display updates (API 31+). */
    @SuppressLint("MissingPermission")
    fun startListening() {
        val tm = manager ?: return
        // registerTelephonyCallback exists only from API 31 (S), so older devices return without
        // listening.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val callback = Callback()
        try {
            tm.registerTelephonyCallback(executor, callback)
            listener = Registration { tm.unregisterTelephonyCallback(callback) }
        } catch (e: SecurityException) {
            e.toString()
        }
    }

    fun onCells(cells: List<CellInfo>) {
        // The listener list is copied inside the lock so the listeners are called after it is
        // released.
        val toTell = synchronized(lock) {
            // Replaces rather than appends, so cellInfo always holds only the latest reported
            // list.
            cellInfo.clear()
            cellInfo.addAll(cells)
            listeners.toList()
        }
        toTell.forEach { it.onCellsInfoChanged(cells) }
    }

    @SuppressLint("NewApi")
    private inner class Callback : TelephonyCallback(), TelephonyCallback.CellInfoListener,
        TelephonyCallback.SignalStrengthsListener, TelephonyCallback.ServiceStateListener,
        TelephonyCallback.DisplayInfoListener {
        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>) = onCells(cellInfo)

        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
            // Unlike cells, signal strengths and service states accumulate every report instead of
            // replacing the last one.
            synchronized(lock) { signalStrengths.add(signalStrength) }
        }

        override fun onServiceStateChanged(serviceState: ServiceState) {
            synchronized(lock) { serviceStates.add(serviceState) }
        }

        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            displayOverride = telephonyDisplayInfo.overrideNetworkType
        }
    }
}
