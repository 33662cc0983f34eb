package app.fusedlocation;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The location client: the connection to the location service, with the update targets of the
 * requests that the service has registered, by listener key.
 */
public class LocationClient implements services.ApiSpec.Client {
    private final LocationManagerService service;
    private final List<Feature> features;
    public final Map<j4.ListenerHolder.ListenerKey, LocationUpdatesTarget> registrations = new ConcurrentHashMap<>();

    public LocationClient(Context context) {
        service = new LocationManagerService(gmscore.LocationServiceHost.bind(context));
        features = service.getFeatures();
    }

    public Object getService() {
        return service;
    }

    public boolean hasFeature(Feature feature) {
        return features.contains(feature);
    }

    public void getLastLocation(LastLocationRequest request, TaskCompletionSource task) {
        task.setResult(service.getLastLocation(request));
    }

    /**
     * A second request for a registered listener reuses its target with the new holder, so the
     * service replaces the request instead of adding one.
     */
    public void requestLocationUpdates(LocationUpdatesTarget target, LocationRequest request, TaskCompletionSource task) {
        LocationUpdatesTarget registered = registrations.get(target.getClient().key);
        if (registered != null) {
            registered.setClient(target.getClient());
            target = registered;
        }
        service.requestUpdates(request, target, new CallbackStub(task, new CallbackConnector(registrations, target)));
    }

    /**
     * With release, the listener is let go once the service is done; an unknown key completes
     * the task at once.
     */
    public void removeLocationUpdates(j4.ListenerHolder.ListenerKey key, boolean release, TaskCompletionSource task) {
        LocationUpdatesTarget target = registrations.remove(key);
        if (target == null) {
            task.setResult(null);
            return;
        }
        service.removeUpdates(target,
                release ? new ClearStub(task, new ClientConnector(target)) : new SetResultStub(null, task));
    }
}
