/*
 * Delivers one Location to a LocationListener when a listener holder runs it. The listener must be
 * a LocationListener or the cast throws, and a failed delivery is ignored.
 */
package app.fusedlocation;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

public final class LocationNotifier implements j4.ListenerHolder.Notifier {
    public final Location location;

    public LocationNotifier(Location location) {
        this.location = location;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    @Override
    public final void notifyListener(Object listener) {
        ((LocationListener) listener).onLocationChanged(location);
    }
}
