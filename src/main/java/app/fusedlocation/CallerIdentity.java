package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * Who makes a location call: ids, names, a tag, and the identity it acts for. Read back by
 * LocationSettingsRequestCreator under field ids 1 to 8.
 */
public final class CallerIdentity extends l4.a_2 {
    public static final Parcelable.Creator<CallerIdentity> CREATOR = new LocationSettingsRequestCreator();

    public final int type;
    public final int identity;
    public final String clientNameA;
    public final String clientNameB;
    public final String tag;
    public final int length;
    public final List<h4.d_2> clientNames;
    public final CallerIdentity request;

    public CallerIdentity(int type, int identity, String clientNameA, String clientNameB, String tag, int length,
            List<h4.d_2> clientNames, CallerIdentity request) {
        this.type = type;
        this.identity = identity;
        this.clientNameA = clientNameA;
        this.clientNameB = clientNameB;
        this.tag = tag;
        this.length = length;
        this.clientNames = clientNames;
        this.request = request;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = c.d_2.N(20293, parcel);
        SafeParcelWriter.writeInt(parcel, 1, type);
        SafeParcelWriter.writeInt(parcel, 2, identity);
        SafeParcelWriter.writeString(parcel, 3, clientNameA, false);
        SafeParcelWriter.writeString(parcel, 4, clientNameB, false);
        SafeParcelWriter.writeInt(parcel, 5, length);
        SafeParcelWriter.writeString(parcel, 6, tag, false);
        c.d_2.I(parcel, 7, request, flags);
        SafeParcelWriter.writeTypedList(parcel, 8, clientNames, false);
        c.d_2.Q(start, parcel);
    }
}
