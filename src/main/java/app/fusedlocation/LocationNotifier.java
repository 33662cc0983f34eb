package app.fusedlocation;

import android.location.Location;

public final class LocationNotifier implements j4.i_2.b_2 {
    /**
     * The location is not kept, so the listener is called without it.
     */
    public LocationNotifier(Location location) {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void a(Object listener) {
        ((a5.g_2) listener).a();
    }
}
