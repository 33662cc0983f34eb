package app.fusedlocation;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads binder payloads: a parcelable behind a presence flag, and the check that nothing is left.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** A 0 flag stands for null; otherwise the creator reads the value. */
    public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Fails when the payload holds more than was read. */
    public static void ensureFullyRead(Parcel parcel) {
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
