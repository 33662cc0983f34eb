/*
 * Client side of a binder interface. Each call takes a parcel already stamped with the interface
 * token, fills it, then sends it with transactVoid or transactForReply. Both send methods recycle
 * the request parcel, and a RemoteException is rethrown unchecked so callers need not declare it.
 */
package app.fusedlocation;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel obtainParcel() {
        Parcel parcel;

        parcel = Parcel.obtain();
        // The token goes first so that the receiving stub's enforceInterface check passes.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public final void transactVoid(int code, Parcel request) {
        Parcel reply;

        reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } finally {
            // Both parcels are recycled whatever happens, so callers must not use the request
            // after this call.
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * On success the reply is returned unrecycled, and the caller must read it and recycle it.
     */
    public final Parcel transactForReply(int code, Parcel request) {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            // The reply is recycled only on failure, because it is not returned then.
            reply.recycle();
            throw e;
        } catch (RemoteException e) {
            reply.recycle();
            throw sneakyThrow(e);
        } finally {
            request.recycle();
        }
        return reply;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
