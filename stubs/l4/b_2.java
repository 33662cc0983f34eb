package l4;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Stand-in for the minified safe-parcel reader: the called members, each handed to the real
 * SafeParcelReader.
 */
public final class b_2 {
    private b_2() {
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int p(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    public static int l(int header, Parcel parcel) {
        return SafeParcelReader.readInt(parcel, header);
    }

    public static String c(int header, Parcel parcel) {
        return SafeParcelReader.createString(parcel, header);
    }

    public static <T extends Parcelable> T b(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return SafeParcelReader.createParcelable(parcel, header, creator);
    }

    public static <T> List<T> e(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return SafeParcelReader.createTypedList(parcel, header, creator);
    }

    public static void o(int header, Parcel parcel) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    public static void f(int end, Parcel parcel) {
        SafeParcelReader.ensureAtEnd(parcel, end);
    }
}
