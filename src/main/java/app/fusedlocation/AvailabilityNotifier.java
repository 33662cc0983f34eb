package app.fusedlocation;

import com.google.android.gms.location.LocationAvailability;

public final class AvailabilityNotifier implements j4.i_2.b_2 {
    public final LocationAvailability availability;

    public AvailabilityNotifier(LocationAvailability availability) {
        this.availability = availability;
    }

    @Override
    public final void b() {
    }

    /**
     * The listener must be an a5.f_2, or the cast throws ClassCastException.
     */
    @Override
    public final void a(Object listener) {
        ((a5.f_2) listener).onLocationAvailability(availability);
    }
}
