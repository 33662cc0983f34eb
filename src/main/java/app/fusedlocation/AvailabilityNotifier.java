/*
 * Wraps one LocationAvailability value so a listener holder can deliver it to a LocationCallback.
 * notifyListener passes the stored value on, and a failed delivery is ignored because
 * onNotifyListenerFailed does nothing.
 */
package app.fusedlocation;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

public final class AvailabilityNotifier implements j4.ListenerHolder.Notifier {
    public final LocationAvailability availability;

    public AvailabilityNotifier(LocationAvailability availability) {
        this.availability = availability;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    /**
     * The listener must be a LocationCallback, or the cast throws ClassCastException.
     */
    @Override
    public final void notifyListener(Object listener) {
        ((LocationCallback) listener).onLocationAvailability(availability);
    }
}
