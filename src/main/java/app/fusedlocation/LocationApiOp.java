/*
 * Base for pending calls against the location API. A failed call's result is the failure status
 * itself, and setStatus finishes the call with the status it is given.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.Status;

public abstract class LocationApiOp extends com.google.android.gms.common.api.internal.PendingApiCall {
    public LocationApiOp(i4.GoogleApiClient apiClient) {
        super(LocationApis.api, apiClient);
    }

    @Override
    public final Status createFailedResult(Status status) {
        return status;
    }

    /**
     * Passes the same status straight on to setResult.
     */
    @Override
    public final void setStatus(Status status) {
        this.setResult(status);
    }
}
