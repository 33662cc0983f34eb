/*
 * Remote call that switches the location service's mock mode on or off and completes the given
 * task. Services that have the location-callback feature report completion through a
 * TaskStatusCallback. For others the call is made without a callback, and the task is completed
 * with null right away.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class MockModeCall implements RemoteCall<i4.Api.Client, Object> {
    public final boolean enabled;

    public MockModeCall(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void accept(i4.Api.Client client, Object taskSource) {
        LocationClient locationClient;
        TaskCompletionSource task;

        locationClient = (LocationClient) client;
        task = (TaskCompletionSource) taskSource;
        // Throws NullPointerException early if locationClient is null.
        locationClient.getClass();
        if (locationClient.hasFeature(a5.LocationFeatures.LOCATION_CALLBACK)) {
            ((LocationManagerService) locationClient.getService()).setMockMode(enabled, new TaskStatusCallback(null, task));
        } else {
            ((LocationManagerService) locationClient.getService()).setMockMode(enabled);
            // Without a callback, success is assumed as soon as the service call returns.
            task.setResult(null);
        }
    }
}
