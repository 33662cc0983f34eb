package app.fusedlocation;

import java.util.Map;

/**
 * Enters a request's update target in the client's table once the service is done registering it.
 */
public final class CallbackConnector implements a5.RegistrationHook {
    public final Map<j4.ListenerHolder.ListenerKey, LocationUpdatesTarget> registrations;
    public final LocationUpdatesTarget target;

    public CallbackConnector(Map<j4.ListenerHolder.ListenerKey, LocationUpdatesTarget> registrations,
            LocationUpdatesTarget target) {
        this.registrations = registrations;
        this.target = target;
    }

    @Override
    public void onRegistered() {
        registrations.put(target.getClient().key, target);
    }
}
