// Stand-in for Google Maps' OnMapReadyCallback (see MapView.kt).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
