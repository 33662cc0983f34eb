/*
 * Serves the location calls over Binder from Android's LocationManager: last known fixes filtered
 * by age, updates from one provider per registered target, and a mock mode that reports only
 * pushed fixes. Targets are kept by binder in one map that requestUpdates, removeUpdates and mock
 * pushes share.
 */
package gmscore;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.fusedlocation.LocationUpdatesTarget;
import app.fusedlocation.FusedCallbackProxy;
import app.fusedlocation.LocationManagerService;
import app.fusedlocation.LocationStatusResult;

/**
 * Stand-in for the Play-services location service (the Play services app is absent here). It
 * answers the calls of app.fusedlocation.LocationManagerService from Android's LocationManager:
 * last known locations, updates from the GPS provider (high accuracy) or the network provider,
 * and a mock mode in which only pushed locations are reported.
 */
public final class LocationServiceHost extends Binder {
    private final LocationManager locationManager;
    private final Map<IBinder, Registration> registrations = new HashMap<>();
    private boolean mockMode;
    private Location mockLocation;

    private LocationServiceHost(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new connection to the service, as binding to it would give. */
    public static IBinder bind(Context context) {
        return new LocationServiceHost(context.getApplicationContext());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(LocationManagerService.DESCRIPTOR);
        try {
            switch (code) {
            case LocationManagerService.GET_FEATURES:
                reply.writeNoException();
                reply.writeTypedList(Collections.singletonList(a5.LocationFeatures.LOCATION_CALLBACK));
                return true;
            case LocationManagerService.GET_LAST_LOCATION: {
                Location location = lastLocation(LastLocationRequest.CREATOR.createFromParcel(data));
                reply.writeNoException();
                reply.writeInt(location == null ? 0 : 1);
                if (location != null) {
                    location.writeToParcel(reply, 0);
                }
                return true;
            }
            case LocationManagerService.REQUEST_UPDATES: {
                LocationRequest request = LocationRequest.CREATOR.createFromParcel(data);
                IBinder target = data.readStrongBinder();
                FusedCallbackProxy callback = new FusedCallbackProxy(data.readStrongBinder());
                reply.writeNoException();
                Status status = requestUpdates(request, target);
                callback.onStatusResult(new LocationStatusResult(status));
                if (status.isSuccess()) {
                    callback.onDone();
                }
                return true;
            }
            case LocationManagerService.REMOVE_UPDATES: {
                IBinder target = data.readStrongBinder();
                FusedCallbackProxy callback = new FusedCallbackProxy(data.readStrongBinder());
                reply.writeNoException();
                removeUpdates(target);
                callback.onStatusResult(new LocationStatusResult(Status.RESULT_SUCCESS));
                callback.onDone();
                return true;
            }
            case LocationManagerService.SET_MOCK_MODE: {
                mockMode = data.readInt() != 0;
                mockLocation = null;
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                if (callback != null) {
                    IStatusCallback.Stub.asInterface(callback).onResult(Status.RESULT_SUCCESS);
                }
                return true;
            }
            case LocationManagerService.SET_MOCK_LOCATION: {
                Location location = data.readInt() == 0 ? null : Location.CREATOR.createFromParcel(data);
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                Status status = mockMode ? Status.RESULT_SUCCESS
                        : new Status(CommonStatusCodes.DEVELOPER_ERROR, "mock mode is off");
                if (mockMode) {
                    mockLocation = location;
                    if (location != null) {
                        for (IBinder target : registrations.keySet()) {
                            sendLocation(target, location);
                        }
                    }
                }
                if (callback != null) {
                    IStatusCallback.Stub.asInterface(callback).onResult(status);
                }
                return true;
            }
            default:
                return false;
            }
        } catch (RuntimeException e) {
            reply.writeException(e);
            return true;
        }
    }

    /** The newest fix of the enabled providers that is not older than the request allows. */
    private Location lastLocation(LastLocationRequest request) {
        if (mockMode) {
            return mockLocation;
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null
                    || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        if (newest == null) {
            return null;
        }
        long ageMillis = (SystemClock.elapsedRealtimeNanos() - newest.getElapsedRealtimeNanos()) / 1_000_000L;
        return ageMillis <= request.getMaxUpdateAgeMillis() ? newest : null;
    }

    /** Registers the target with LocationManager, replacing an earlier request of the same target. */
    private Status requestUpdates(LocationRequest request, IBinder target) {
        removeUpdates(target);
        // Only high-accuracy requests use GPS; every other priority, passive included, starts
        // network updates here, unlike Play services, whose passive priority starts no location
        // work of its own.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Registration registration = new Registration(target);
        try {
            // Only the interval is passed on, with a minimum distance of zero, so the request's
            // minimum update distance, maximum update count and duration have no effect here,
            // unlike Play services, which applies them.
            locationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, registration,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            return new Status(CommonStatusCodes.ERROR, String.valueOf(e.getMessage()));
        }
        registrations.put(target, registration);
        return Status.RESULT_SUCCESS;
    }

    private void removeUpdates(IBinder target) {
        Registration registration = registrations.remove(target);
        if (registration != null) {
            locationManager.removeUpdates(registration);
        }
    }

    private static void sendLocation(IBinder target, Location location) {
        send(target, 1, LocationResult.create(Collections.singletonList(location)));
    }

    private static void send(IBinder target, int code, android.os.Parcelable value) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(LocationUpdatesTarget.DESCRIPTOR);
            data.writeInt(1);
            value.writeToParcel(data, 0);
            target.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // The client is gone; its registration stays until it is removed.
        } finally {
            data.recycle();
        }
    }

    /** Passes LocationManager's fixes and provider changes on to one target. */
    private final class Registration implements LocationListener {
        private final IBinder target;

        Registration(IBinder target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!mockMode) {
                sendLocation(target, location);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            send(target, 2, availability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            send(target, 2, availability(false));
        }
    }

    /** The library's two shared availability values, told apart by what they report. */
    private static LocationAvailability availability(boolean available) {
        return LocationAvailability.zza.isLocationAvailable() == available ? LocationAvailability.zza
                : LocationAvailability.zzb;
    }
}
