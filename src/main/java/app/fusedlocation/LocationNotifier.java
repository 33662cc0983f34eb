package app.fusedlocation;

import android.location.Location;

public final class LocationNotifier implements j4.i_2.b_2 {
    public final Location location;

    public LocationNotifier(Location location) {
        this.location = location;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void a(Object listener) {
        ((a5.g_2) listener).a(location);
    }
}
