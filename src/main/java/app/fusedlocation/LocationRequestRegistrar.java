package app.fusedlocation;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationRequestRegistrar implements RemoteCall<i4.a_2.e_2, Object> {
    public final com.google.android.gms.location.LocationRequest request;
    public final LocationUpdatesTarget service;

    public LocationRequestRegistrar(LocationUpdatesTarget service, LocationRequest request) {
        this.service = service;
        this.request = request;
    }

    /**
     * e must be the connected client and arg2 the task source; both casts throw otherwise.
     */
    @Override
    public final void accept(i4.a_2.e_2 e, Object arg2) {
        LocationUpdatesTarget service;
        LocationRequest request;
        LocationClient m;
        TaskCompletionSource task;

        service = this.service;
        request = this.request;
        m = (LocationClient) e;
        task = (TaskCompletionSource) arg2;
        i4.a_2.f_2 key = LocationApis.clientKey;
        // service is passed in the listener position of the request.
        m.requestLocationUpdates(service, request, task);
    }
}
