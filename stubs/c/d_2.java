package c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stand-in for the minified safe-parcel writer: the called members, each handed to the real
 * SafeParcelWriter.
 */
public final class d_2 {
    private d_2() {
    }

    /** Starts an object (the header id 20293 is the one SafeParcelWriter writes); returns its start. */
    public static int N(int objectHeaderId, Parcel parcel) {
        return SafeParcelWriter.beginObjectHeader(parcel);
    }

    public static void I(Parcel parcel, int fieldId, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, fieldId, value, flags, false);
    }

    public static void Q(int start, Parcel parcel) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
