package j4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the minified status-callback binder stub: transaction 1 carries a Status.
 */
public abstract class f_2 extends Binder implements IInterface {
    public static final String DESCRIPTOR = "j4.f_2.StatusCallback";

    public f_2() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onResult(Status status);

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        onResult(data.readInt() == 0 ? null : Status.CREATOR.createFromParcel(data));
        return true;
    }

    /** Sends a status to a callback behind a binder, one-way. */
    public static void send(IBinder callback, Status status) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            status.writeToParcel(data, 0);
            callback.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
