package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Creates {@link CallerIdentity} instances from a parcel.
 */
public final class LocationSettingsRequestCreator implements Parcelable.Creator {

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
        end = l4.b_2.p(parcel);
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
                type = l4.b_2.l(header, parcel);
                break;
            }
            case 2: {
                identity = l4.b_2.l(header, parcel);
                break;
            }
            case 3: {
                clientNameA = l4.b_2.c(header, parcel);
                break;
            }
            case 4: {
                clientNameB = l4.b_2.c(header, parcel);
                break;
            }
            case 5: {
                len = l4.b_2.l(header, parcel);
                break;
            }
            case 6: {
                _tag = l4.b_2.c(header, parcel);
                break;
            }
            case 7: {
                request = l4.b_2.b(parcel, header, CallerIdentity.CREATOR);
                break;
            }
            case 8: {
                _clientNames = l4.b_2.e(parcel, header, h4.d_2.CREATOR);
                break;
            }
            default: {
                l4.b_2.o(header, parcel);
            }
            }
        }
        l4.b_2.f(end, parcel);
        // The argument order differs from the field ids: len (id 5) comes after _tag (id 6), and
        // the list (id 8) comes before request (id 7).
        return new CallerIdentity(type, identity, clientNameA, clientNameB, _tag, len, _clientNames, request);
    }

}
