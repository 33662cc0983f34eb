package maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import model.Bucket

/**
 * The screen's markers, with their z-index, and the map they are drawn on: markers added before
 * the map is ready are drawn when it arrives.
 */
class MapController {
    val markers = LinkedHashMap<Bucket, Float>()

    var googleMap: GoogleMap? = null
        set(value) {
            field = value
            markers.forEach { (bucket, zIndex) -> draw(bucket, zIndex) }
        }

    fun addMarker(bucket: Bucket, zIndex: Float) {
        markers[bucket] = zIndex
        draw(bucket, zIndex)
    }

    private fun draw(bucket: Bucket, zIndex: Float) {
        googleMap?.addMarker(MarkerOptions().position(LatLng(bucket.latitude, bucket.longitude)).zIndex(zIndex))
    }
}
