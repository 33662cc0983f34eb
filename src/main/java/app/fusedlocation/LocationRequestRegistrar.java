package app.fusedlocation;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationRequestRegistrar implements RemoteCall<i4.Api.Client, Object> {
    public final LocationRequest request;
    public final LocationUpdatesTarget target;

    public LocationRequestRegistrar(LocationUpdatesTarget target, LocationRequest request) {
        this.target = target;
        this.request = request;
    }

    /**
     * client must be the connected location client and taskSource the task source; both casts throw
     * otherwise.
     */
    @Override
    public final void accept(i4.Api.Client client, Object taskSource) {
        LocationClient locationClient;
        TaskCompletionSource task;

        locationClient = (LocationClient) client;
        task = (TaskCompletionSource) taskSource;
        // The target is passed in the listener position of the request.
        locationClient.requestLocationUpdates(target, request, task);
    }
}
