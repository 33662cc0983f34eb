// Stand-in for Google Maps' GoogleMap (see MapView.kt): keeps the camera and the markers, and
// redraws its view when they change.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val view: View) {
    val markers = ArrayList<Marker>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2F)
        private set
    val maxZoomLevel: Float = 21F

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position, options.zIndex)
        markers.add(marker)
        view.invalidate()
        return marker
    }

    fun clear() {
        markers.clear()
        view.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom.coerceAtMost(maxZoomLevel))
        view.invalidate()
    }

    /**
     * Moves the camera at once, where Google Maps animates it to the target.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)
}
