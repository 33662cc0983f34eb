package location

import android.location.Location

/** Asks for the device's location; [listener] is told the result. */
class LocationRequester {
    @Volatile
    var listener: Listener? = null

    interface Listener {
        fun onLocationReceived(location: Location?)
        fun onLocationFailed()
    }
}
