/*
 * Rebuilds a CallerIdentity from a SafeParcel object by reading tagged fields until the object's
 * end position. Each field id 1 to 8 sets one constructor argument, and field 7 nests another
 * CallerIdentity read with this same creator. Absent fields keep their defaults, and a repeated id
 * keeps its last value.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Creates {@link CallerIdentity} instances from a parcel.
 */
public final class CallerIdentityCreator implements Parcelable.Creator {

    public @Override final Object[] newArray(int size) {
        return new CallerIdentity[size];
    }

    public @Override final Object createFromParcel(Parcel parcel) {
        int end;
        ImmutableListIterator emptyIterator;
        List features;
        String clientNameA;
        String clientNameB;
        String tag;
        int identity;
        int type;
        int header;
        int length;
        CallerIdentity actingFor;

        // Reads the object header and returns the parcel position where this object ends; the loop
        // below stops there.
        end = SafeParcelReader.validateObjectHeader(parcel);
        emptyIterator = ImmutableList.EMPTY_ITERATOR;
        // If field 8 never appears, features stays the shared empty list rather than null.
        features = RegularImmutableList.EMPTY;
        clientNameA = null;
        clientNameB = null;
        actingFor = null;
        tag = null;
        // Absent int fields stay 0, and absent strings and actingFor stay null.
        length = type = identity = 0;
        while (parcel.dataPosition() < end) {
            header = parcel.readInt();
            // The low 16 bits of a SafeParcel field header hold the field id, so the char cast
            // extracts it.
            switch ((char) header) {
            case 1: {
                type = SafeParcelReader.readInt(parcel, header);
                break;
            }
            case 2: {
                identity = SafeParcelReader.readInt(parcel, header);
                break;
            }
            case 3: {
                clientNameA = SafeParcelReader.createString(parcel, header);
                break;
            }
            case 4: {
                clientNameB = SafeParcelReader.createString(parcel, header);
                break;
            }
            case 5: {
                length = SafeParcelReader.readInt(parcel, header);
                break;
            }
            case 6: {
                tag = SafeParcelReader.createString(parcel, header);
                break;
            }
            case 7: {
                actingFor = SafeParcelReader.createParcelable(parcel, header, CallerIdentity.CREATOR);
                break;
            }
            case 8: {
                features = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                break;
            }
            default: {
                // Unknown ids are skipped by their recorded size, so extra fields in the parcel do
                // not break reading.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            }
        }
        // Throws if reading did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order differs from the field ids: length (id 5) comes after tag (id 6), and
        // the list (id 8) comes before actingFor (id 7).
        return new CallerIdentity(type, identity, clientNameA, clientNameB, tag, length, features, actingFor);
    }

}
