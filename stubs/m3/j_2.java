package m3;

import app.fusedlocation.LocationUpdatesTarget;

/**
 * Stand-in for the minified listener transport: the update target of a listener holder.
 */
public final class j_2 extends LocationUpdatesTarget {
    public j_2(j4.ListenerHolder holder) {
        super(holder);
    }
}
