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
        List _clientNames;
        String clientNameA;
        String clientNameB;
        String _tag;
        int identity;
        int type;
        int header;
        int len;
        CallerIdentity request;

        // end marks where this object's data stops; fields are read until the parcel position
        // reaches it.
        end = SafeParcelReader.validateObjectHeader(parcel);
        emptyIterator = ImmutableList.EMPTY_ITERATOR;
        _clientNames = RegularImmutableList.EMPTY;
        clientNameA = null;
        clientNameB = null;
        request = null;
        _tag = null;
        // Any field absent from the parcel keeps these defaults: 0, null or the empty list.
        len = type = identity = 0;
        while (parcel.dataPosition() < end) {
            header = parcel.readInt();
            // The cast to char keeps only the low 16 bits of the header, which are compared with
            // the field ids.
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
                len = SafeParcelReader.readInt(parcel, header);
                break;
            }
            case 6: {
                _tag = SafeParcelReader.createString(parcel, header);
                break;
            }
            case 7: {
                request = SafeParcelReader.createParcelable(parcel, header, CallerIdentity.CREATOR);
                break;
            }
            case 8: {
                _clientNames = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                break;
            }
            default: {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order differs from the field ids: len (id 5) comes after _tag (id 6), and
        // the list (id 8) comes before request (id 7).
        return new CallerIdentity(type, identity, clientNameA, clientNameB, _tag, len, _clientNames, request);
    }

}
