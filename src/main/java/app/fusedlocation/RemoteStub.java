package app.fusedlocation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base binder stub that checks the interface token and hands
 * incoming transactions to {@link #dispatch(int, Parcel)}.
 */
public class RemoteStub extends Binder implements IInterface {

    public RemoteStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION, Binder's last user code, are system transactions. They go to
        // Binder first and skip the interface check.
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, request, reply, flags) || this.dispatch(code, request);
        } else {
            // User codes must carry the matching descriptor, or enforceInterface throws.
            request.enforceInterface(this.getInterfaceDescriptor());
            return this.dispatch(code, request);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses must override this; the base version throws.
     */
    public boolean dispatch(int code, Parcel parcel) {
        throw null;
    }
}
