package m3;

import app.fusedlocation.LocationUpdatesTarget;

/**
 * Stand-in for the minified listener transport: the update target of a listener holder.
 */
public final class ListenerTransport extends LocationUpdatesTarget {
    public ListenerTransport(j4.ListenerHolder holder) {
        super(holder);
    }
}
