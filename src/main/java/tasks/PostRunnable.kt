package tasks

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import model.Bucket
import ui.map.MapStatsFragment

/** Merged runnable; id 3: with no device location yet, the map camera goes to the newest result. */
class PostRunnable(private val id: Int, private val bucket: Bucket, private val target: Any) : Runnable {
    override fun run() {
        when (id) {
            3 -> {
                val fragment = target as MapStatsFragment
                if (fragment.viewModel.locationState.location == null) {
                    fragment.mapModel.googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(LatLng(bucket.latitude, bucket.longitude), 12F))
                }
            }
        }
    }
}
