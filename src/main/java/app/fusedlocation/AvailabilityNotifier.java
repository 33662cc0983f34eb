package app.fusedlocation;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

public final class AvailabilityNotifier implements j4.ListenerHolder.b_2 {
    public final LocationAvailability availability;

    public AvailabilityNotifier(LocationAvailability availability) {
        this.availability = availability;
    }

    @Override
    public final void b() {
    }

    /**
     * The listener must be a LocationCallback, or the cast throws ClassCastException.
     */
    @Override
    public final void a(Object listener) {
        ((LocationCallback) listener).onLocationAvailability(availability);
    }
}
