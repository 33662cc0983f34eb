package app.fusedlocation;

import android.os.IBinder;

/**
 * Both callback methods throw, so this proxy only carries the binder.
 */
public final class FusedCallbackProxy extends RemoteProxy implements FusedCallback {
    public FusedCallbackProxy(IBinder binder) {
        // Must match the descriptor in FusedCallbackStub, or enforceInterface rejects the call.
        super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final void onStatusResult(LocationStatusResult status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onDone() {
        throw new UnsupportedOperationException();
    }
}
