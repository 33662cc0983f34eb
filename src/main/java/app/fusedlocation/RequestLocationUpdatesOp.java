/*
 * Pending API call that registers a listener holder for location updates. It wraps the holder in a
 * ListenerTransport as the delivery target and starts the request with a fresh task. The task's
 * outcome is reported back to this call through a CallStatusListener run on the completing thread.
 */
package app.fusedlocation;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestLocationUpdatesOp extends LocationApiOp {
    public final j4.ListenerHolder holder;
    public final LocationRequest request;

    public RequestLocationUpdatesOp(i4.GoogleApiClient apiClient, j4.ListenerHolder holder, LocationRequest request) {
        super(apiClient);
        this.holder = holder;
        this.request = request; 
    }

    /**
     * client must be a LocationClient, or the cast throws.
     */
    @Override
    public final void doExecute(i4.Api.Client client) {
        LocationClient locationClient = (LocationClient) client;
        m3.ListenerTransport target = new m3.ListenerTransport(this.holder);
        TaskCompletionSource taskSource = new TaskCompletionSource();
        taskSource.getTask().addOnCompleteListener(Runnable::run, new j4.CallStatusListener(this));
        locationClient.requestLocationUpdates(target, this.request, taskSource);
    }
}
