/*
 * Declares a location source with a start/stop lifecycle, listener registration, last-known
 * location and connection status; listeners receive either locations or error messages.
 */
package app.location;

import geo.ConnectionChangedTriggerType;
import geo.DeviceLocation;

public interface LocationProvider {
    void addListener(LocationListener listener);

    DeviceLocation getLastLocation();

    void start();

    void stop();

    ConnectionChangedTriggerType getStatus();

    interface LocationListener {
        void onError(String message);
        void onLocation(DeviceLocation location);
    }
}
