package app.fusedlocation;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Sends the callbacks to a FusedCallbackStub behind the binder: code 1 with the status, code 2.
 */
public final class FusedCallbackProxy extends RemoteProxy implements FusedCallback {
    public FusedCallbackProxy(IBinder binder) {
        // Must match the descriptor in FusedCallbackStub, or enforceInterface rejects the call.
        super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final void onStatusResult(LocationStatusResult status) {
        Parcel data = obtainParcel();
        data.writeInt(1);
        status.writeToParcel(data, 0);
        transactVoid(1, data);
    }

    @Override
    public final void onDone() {
        transactVoid(2, obtainParcel());
    }
}
