package app.fusedlocation;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestLocationUpdatesOp extends LocationApiOp {
    public final j4.i_2 holder;
    public final LocationRequest request;

    public RequestLocationUpdatesOp(i4.e_2 e_, j4.i_2 holder, LocationRequest request) {
        super(e_);
        this.holder = holder;
        this.request = request; 
    }

    /**
     * e must be a LocationClient, or the cast throws.
     */
    @Override
    public final void j(i4.a_2.e_2 e) {
        LocationClient m = (LocationClient) e;
        m3.j_2 m2 = new m3.j_2(this.holder);
        LocationRequest req = this.request;
        TaskCompletionSource taskSource = new TaskCompletionSource();
        // The listener built from this op is attached to the task before the task goes out with
        // the request.
        taskSource.getTask().addOnCompleteListener(Runnable::run, new j4.n0_2(this));
        m.requestLocationUpdates(m2, req, taskSource);
    }
}
