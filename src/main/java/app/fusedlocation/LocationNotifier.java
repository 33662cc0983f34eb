package app.fusedlocation;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

public final class LocationNotifier implements j4.ListenerHolder.b_2 {
    public final Location location;

    public LocationNotifier(Location location) {
        this.location = location;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void a(Object listener) {
        ((LocationListener) listener).onLocationChanged(location);
    }
}
