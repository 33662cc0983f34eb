package app.fusedlocation;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RemoveLocationUpdatesOp extends LocationApiOp {
    public final LocationCallback listener;

    public RemoveLocationUpdatesOp(i4.e_2 e_, LocationCallback listener) {
        super(e_);
        this.listener = listener;
    }

    /**
     * e must be a LocationClient, or the cast throws.
     */
    @Override
    public final void j(i4.a_2.e_2 e) {
        LocationClient m = (LocationClient) e;
        String simpleName = LocationCallback.class.getSimpleName();
        // The key pairs the listener with the simple name of LocationCallback.
        j4.i_2.a_2 key = j4.j_2.c(this.listener, simpleName);
        TaskCompletionSource taskSource = new TaskCompletionSource();
        taskSource.getTask().addOnCompleteListener(Runnable::run, new j4.n0_2(this));
        m.removeLocationUpdates(key, true, taskSource);
    }
}
