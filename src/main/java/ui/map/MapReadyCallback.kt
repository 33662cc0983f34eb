package ui.map

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/** Hands the loaded map to the screen's map controller. */
class MapReadyCallback(private val fragment: MapStatsFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        fragment.mapModel.googleMap = googleMap
    }
}
