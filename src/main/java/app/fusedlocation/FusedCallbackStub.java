/*
 * Receiving side of the fused location callback interface. Transaction code 1 carries a
 * LocationStatusResult and is passed to onStatusResult, while code 2 carries nothing and calls
 * onDone.
 */
package app.fusedlocation;

import android.os.Parcel;

public abstract class FusedCallbackStub extends RemoteStub implements FusedCallback {
    public FusedCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final boolean dispatch(int code, Parcel parcel) {
        switch (code) {
        default: {
            // Other codes return false, so the binder reports the transaction as unhandled.
            return false;
        }
        case 1: {
            LocationStatusResult status = (LocationStatusResult) ParcelHelper.readParcelable(parcel, LocationStatusResult.CREATOR);
            ParcelHelper.ensureFullyRead(parcel);
            this.onStatusResult(status);
            break;
        }
        case 2: {
            this.onDone();
            break;
        }
        }
        return true;
    }
}
