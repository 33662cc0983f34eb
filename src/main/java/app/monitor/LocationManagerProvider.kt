/*
 * Adapts LocationManager to LocationProvider. start asks each enabled provider for updates on the
 * main looper, each update becomes the last location and reaches the listeners, and stop removes
 * the updates.
 */
package app.monitor

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.location.LocationProvider
import geo.ConnectionChangedTriggerType
import geo.DeviceLocation
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device's location from Android's LocationManager: while started, each fix from an enabled
 * provider becomes the last location and reaches the listeners.
 */
@SuppressLint("MissingPermission")
class LocationManagerProvider(context: Context) : LocationProvider {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = CopyOnWriteArrayList<LocationProvider.LocationListener>()
    private val status = ConnectionChangedTriggerType()
    @Volatile
    private var last: DeviceLocation? = null
    private var started = false

    private val updates = LocationListener { location: Location ->
        val fix = DeviceLocation()
        // A new object per update, so identity checks against the last location see every fix as
        // new.
        last = fix
        listeners.forEach { it.onLocation(fix) }
    }

    override fun addListener(listener: LocationProvider.LocationListener) {
        listeners.add(listener)
    }

    override fun getLastLocation(): DeviceLocation? = last

    @Synchronized
    override fun start() {
        if (started) return
        try {
            manager.getProviders(true).forEach {
                // Zero minimum time and distance ask for every update the provider produces.
                manager.requestLocationUpdates(it, 0L, 0f, updates, Looper.getMainLooper())
            }
            // Set only after every request succeeded, so a SecurityException leaves started false
            // and a later start tries again.
            started = true
        } catch (e: SecurityException) {
            listeners.forEach { it.onError(e.message ?: "location permission missing") }
        }
    }

    @Synchronized
    override fun stop() {
        manager.removeUpdates(updates)
        started = false
    }

    override fun getStatus(): ConnectionChangedTriggerType = status
}
