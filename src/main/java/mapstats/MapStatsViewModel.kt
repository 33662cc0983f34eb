package mapstats

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import base.BaseViewModel
import checker.PermissionChecker
import maps.PreferencesManager.ResultFilter
import meteor.test.and.grade.internet.connection.speed.Application
import model.Bucket
import model.FilterButton
import results.TestResult

/**
 * The map screen's data: the stored results with their counts, the markers for the selected
 * filter, and the location state (permission, GPS, where the device is).
 */
class MapStatsViewModel(private val permissionChecker: PermissionChecker) : BaseViewModel() {

    var locationState = LocationState(false, false, null, ResultFilter.ALL)
    var waitingForPermission = false
    private var locationManager: LocationManager? = null
    private var listening = false
    private var loaded: List<TestResult>? = null

    private val locationListener = LocationListener { location ->
        locationState = locationState.copy(location = location)
        emitState(MapViewState.LocationChanged(locationState))
    }

    fun start(context: Context) {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        refresh()
        reload(true)
    }

    fun stop() {
        locationManager?.removeUpdates(locationListener)
        listening = false
    }

    /** Reads the permission and GPS state again, and the location once permitted. */
    @SuppressLint("MissingPermission")
    fun refresh() {
        val manager = locationManager ?: return
        val hasPermission = permissionChecker.hasLocationPermission()
        val gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        var location = locationState.location
        if (hasPermission) {
            waitingForPermission = false
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: location
            if (gpsEnabled && !listening) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 50F, locationListener)
                listening = true
            }
        }
        locationState = LocationState(hasPermission, gpsEnabled, location, locationState.filterType)
    }

    /** Loads the stored results; unless forced, nothing is shown again when they did not change. */
    fun reload(force: Boolean) {
        val session = Application.newTestSession()
        session.prepare()
        val results = session.results
        if (!force && results == loaded) {
            return
        }
        loaded = results
        val places = results.groupBy { place(it) }
        val cell = if (results.isEmpty()) 0F else results.count { it.cellular }.toFloat() / results.size
        emitState(MapViewState.TopStatsLoaded(TopStats(results.size, places.size, cell)))
        val shown = when (locationState.filterType) {
            ResultFilter.ALL -> results
            ResultFilter.BEST -> places.values.map { place -> place.maxBy { it.speed } }
            ResultFilter.WORST -> places.values.map { place -> place.minBy { it.speed } }
        }
        emitState(MapViewState.ResultsLoaded(shown.map { Bucket(it.id, it.latitude, it.longitude, it.speed) }))
    }

    fun selectFilter(filter: FilterButton) {
        locationState = locationState.copy(filterType = filter.type)
        emitAction(MapViewAction.FilterSelected(filter))
        reload(true)
    }

    fun requestLocationPermission() {
        if (!waitingForPermission) {
            waitingForPermission = true
            emitAction(MapViewAction.RequestLocationPermission)
        }
    }

    /** Shows the location state again: the camera goes to the device, or the card that stops it shakes. */
    fun showLocation() {
        refresh()
        emitState(MapViewState.LocationChanged(locationState))
    }

    /** Results within about 100 m of each other are one place. */
    private fun place(result: TestResult) = Pair(Math.round(result.latitude * 1000), Math.round(result.longitude * 1000))
}
