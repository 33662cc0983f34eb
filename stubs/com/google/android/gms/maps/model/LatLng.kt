// Stand-in for Google Maps' model classes (see MapView.kt): LatLng, CameraPosition, MarkerOptions, Marker.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set
    var zIndex = 0F
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }
}

class Marker internal constructor(val position: LatLng, val zIndex: Float)
