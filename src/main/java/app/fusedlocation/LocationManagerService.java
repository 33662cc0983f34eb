/*
 * Turns the location calls into binder transactions through the RemoteProxy base, each with its
 * own transaction code. Calls that return a value (the features and the last location) read it
 * from the reply parcel and recycle the reply in a finally, so the reply is released even when
 * reading throws. The other calls send their arguments through transactVoid, and each writes its
 * callback binder after its arguments.
 */
package app.fusedlocation;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

/**
 * Calls on the location service behind a binder. Replies carry the exception that the service
 * wrote, and the status of the slow calls comes back through their callback.
 */
public final class LocationManagerService extends RemoteProxy {
    public static final String DESCRIPTOR = "app.fusedlocation.LocationManagerService";
    /**
     * Transaction codes, which the service side reads in the same way, so each number must stay
     * fixed.
     */
    public static final int GET_FEATURES = 1;
    public static final int GET_LAST_LOCATION = 2;
    public static final int REQUEST_UPDATES = 3;
    public static final int REMOVE_UPDATES = 4;
    public static final int SET_MOCK_MODE = 5;
    public static final int SET_MOCK_LOCATION = 6;

    public LocationManagerService(IBinder binder) {
        super(binder, DESCRIPTOR);
    }

    public List<Feature> getFeatures() {
        Parcel reply = transactForReply(GET_FEATURES, obtainParcel());
        try {
            // createTypedArrayList reads a count and then one Feature per entry through its
            // creator, and it returns null when the count is negative.
            return reply.createTypedArrayList(Feature.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    public Location getLastLocation(LastLocationRequest request) {
        Parcel data = obtainParcel();
        request.writeToParcel(data, 0);
        Parcel reply = transactForReply(GET_LAST_LOCATION, data);
        try {
            // A 0 flag ahead of the location means the service had none, and then null is
            // returned.
            return (Location) ParcelHelper.readParcelable(reply, Location.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    public void requestUpdates(LocationRequest request, LocationUpdatesTarget target, FusedCallback callback) {
        Parcel data = obtainParcel();
        request.writeToParcel(data, 0);
        // The service reads in the order written here (request, then target binder, then callback
        // binder), so the writes must keep this order.
        data.writeStrongBinder(target);
        data.writeStrongBinder(callback.asBinder());
        transactVoid(REQUEST_UPDATES, data);
    }

    public void removeUpdates(LocationUpdatesTarget target, FusedCallback callback) {
        Parcel data = obtainParcel();
        data.writeStrongBinder(target);
        data.writeStrongBinder(callback.asBinder());
        transactVoid(REMOVE_UPDATES, data);
    }

    /** Mock mode on or off; the callback hears the status. */
    public void setMockMode(boolean enabled, IStatusCallback.Stub callback) {
        Parcel data = obtainParcel();
        // The flag goes out as an int: 1 for on and 0 for off.
        data.writeInt(enabled ? 1 : 0);
        // A null callback goes out as a null binder, which is what the one-argument overload below
        // sends.
        data.writeStrongBinder(callback);
        transactVoid(SET_MOCK_MODE, data);
    }

    public void setMockMode(boolean enabled) {
        setMockMode(enabled, null);
    }

    /** Pushes a mock location (null is allowed); the callback hears the status. */
    public void setMockLocation(Location location, IStatusCallback.Stub callback) {
        Parcel data = obtainParcel();
        // This presence flag matches ParcelHelper.readParcelable: 0 means no location follows, so
        // no location bytes are written.
        data.writeInt(location == null ? 0 : 1);
        if (location != null) {
            location.writeToParcel(data, 0);
        }
        data.writeStrongBinder(callback);
        transactVoid(SET_MOCK_LOCATION, data);
    }

    public void setMockLocation(Location location) {
        setMockLocation(location, null);
    }
}
