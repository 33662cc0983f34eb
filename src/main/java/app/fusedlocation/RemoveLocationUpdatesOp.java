/*
 * Pending API call that removes the location updates registered for one LocationCallback. It
 * builds the listener key from the callback and asks the location client to remove it. The outcome
 * reaches this call through a CallStatusListener attached to a fresh task.
 */
package app.fusedlocation;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RemoveLocationUpdatesOp extends LocationApiOp {
    public final LocationCallback listener;

    public RemoveLocationUpdatesOp(i4.GoogleApiClient apiClient, LocationCallback listener) {
        super(apiClient);
        this.listener = listener;
    }

    /**
     * client must be a LocationClient, or the cast throws.
     */
    @Override
    public final void doExecute(i4.Api.Client client) {
        LocationClient locationClient = (LocationClient) client;
        String simpleName = LocationCallback.class.getSimpleName();
        // The key pairs the listener with the simple name of LocationCallback.
        j4.ListenerHolder.ListenerKey key = j4.ListenerHolders.createListenerKey(this.listener, simpleName);
        TaskCompletionSource taskSource = new TaskCompletionSource();
        // Runnable::run runs the status listener on the thread that completes the task.
        taskSource.getTask().addOnCompleteListener(Runnable::run, new j4.CallStatusListener(this));
        locationClient.removeLocationUpdates(key, true, taskSource);
    }
}
