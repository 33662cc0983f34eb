package app.fusedlocation;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationResult;

/**
 * Where the location service sends the updates of one request: location results (code 1) and
 * availability (code 2), passed to the listener that the holder keeps.
 */
public class LocationUpdatesTarget extends RemoteStub implements ClientHolder {
    public static final String DESCRIPTOR = "app.fusedlocation.LocationUpdatesTarget";

    private volatile j4.ListenerHolder holder;

    public LocationUpdatesTarget(j4.ListenerHolder holder) {
        super(DESCRIPTOR);
        this.holder = holder;
    }

    @Override
    public final j4.ListenerHolder getClient() {
        return holder;
    }

    @Override
    public final void setClient(j4.ListenerHolder client) {
        holder = client;
    }

    /** Lets the listener go, so late updates reach nobody. */
    @Override
    public final void release() {
        holder.clear();
    }

    @Override
    public final boolean dispatch(int code, Parcel parcel) {
        switch (code) {
        case 1: {
            LocationResult result = (LocationResult) ParcelHelper.readParcelable(parcel, LocationResult.CREATOR);
            // A location listener hears each fix, a location callback the whole result.
            if (holder.key.listener instanceof LocationListener) {
                for (Location location : result.getLocations()) {
                    holder.notifyListener(new LocationNotifier(location));
                }
            } else {
                holder.notifyListener(new LocationResultNotifier(result));
            }
            return true;
        }
        case 2: {
            LocationAvailability availability =
                    (LocationAvailability) ParcelHelper.readParcelable(parcel, LocationAvailability.CREATOR);
            if (holder.key.listener instanceof LocationCallback) {
                holder.notifyListener(new AvailabilityNotifier(availability));
            }
            return true;
        }
        default:
            return false;
        }
    }
}
