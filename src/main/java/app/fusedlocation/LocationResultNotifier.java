/*
 * Wraps one LocationResult for delivery to a LocationCallback through a listener holder.
 * notifyListener passes the stored result on, and a failed delivery does nothing because
 * onNotifyListenerFailed is empty.
 */
package app.fusedlocation;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements j4.ListenerHolder.Notifier {
    public final LocationResult result;

    public LocationResultNotifier(LocationResult result) {
        this.result = result;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    /**
     * The listener must be a LocationCallback, or the cast throws ClassCastException.
     */
    @Override
    public final void notifyListener(Object listener) {
        ((LocationCallback) listener).onLocationResult(result);
    }
}
