package app.fusedlocation;

import com.google.android.gms.common.api.Status;

public abstract class LocationApiOp extends com.google.android.gms.common.api.internal.a_2 {
    public LocationApiOp(i4.e_2 apiClient) {
        super(LocationApis.api, apiClient);
    }

    /**
     * The status itself is used as the result, unwrapped.
     */
    @Override
    public final Status c(Status status) {
        return status;
    }

    /**
     * Passes the same status straight on to f.
     */
    @Override
    public final void a(Status status) {
        this.f(status);
    }
}
