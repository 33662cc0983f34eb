/*
 * Holds a location caller's fields as a Play services safe-parcel object. writeToParcel tags each
 * field with an id. The reader matches those ids and ignores write order, so a field's id must be
 * the same on both sides. actingFor nests another CallerIdentity, which can form a chain.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * Who makes a location call: ids, names, a tag, and the identity it acts for. Read back by
 * CallerIdentityCreator under field ids 1 to 8.
 */
public final class CallerIdentity extends AbstractSafeParcelable {
    /**
     * Android looks up this static field to rebuild the object. The reader also uses it for the
     * nested actingFor.
     */
    public static final Parcelable.Creator<CallerIdentity> CREATOR = new CallerIdentityCreator();

    public final int type;
    public final int identity;
    public final String clientNameA;
    public final String clientNameB;
    public final String tag;
    public final int length;
    public final List<Feature> features;
    public final CallerIdentity actingFor;

    public CallerIdentity(int type, int identity, String clientNameA, String clientNameB, String tag, int length,
            List<Feature> features, CallerIdentity actingFor) {
        this.type = type;
        this.identity = identity;
        this.clientNameA = clientNameA;
        this.clientNameB = clientNameB;
        this.tag = tag;
        this.length = length;
        this.features = features;
        this.actingFor = actingFor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Reserves a size header that finishObjectHeader fills in. The reader uses it to find
        // where this object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, type);
        SafeParcelWriter.writeInt(parcel, 2, identity);
        SafeParcelWriter.writeString(parcel, 3, clientNameA, false);
        SafeParcelWriter.writeString(parcel, 4, clientNameB, false);
        // Length is written before tag. Only the ids must line up with the reader.
        SafeParcelWriter.writeInt(parcel, 5, length);
        SafeParcelWriter.writeString(parcel, 6, tag, false);
        // The final false means a null value is left out entirely. A null actingFor or null string
        // reads back as null, but a null features list reads back as the empty list.
        SafeParcelWriter.writeParcelable(parcel, 7, actingFor, flags, false);
        SafeParcelWriter.writeTypedList(parcel, 8, features, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
