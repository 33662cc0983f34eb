/*
 * Parcelable wrapper around a Status, sent through the status callback of the fused location
 * callback interface. It is written as a SafeParcel object whose only field, id 1, is the status,
 * and StatusResultCreator reads it back.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LocationStatusResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<LocationStatusResult> CREATOR;
    public final Status status;

    static {
        new LocationStatusResult(Status.RESULT_SUCCESS);
        CREATOR = new StatusResultCreator();
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    public LocationStatusResult(Status status) {
        super();
        this.status = status;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null status writes no field, and StatusResultCreator then leaves
        // the status null.
        SafeParcelWriter.writeParcelable(parcel, 1, this.status, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

}
