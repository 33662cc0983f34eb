/*
 * Reads a LocationStatusResult back from a SafeParcel object. Field id 1 is the Status, and every
 * other field is skipped. If field 1 is missing the result holds a null status, and if it repeats
 * the last one wins.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusResultCreator implements Parcelable.Creator {

    public @Override final Object[] newArray(int size) {
        return new LocationStatusResult[size];
    }

    public @Override final Object createFromParcel(Parcel parcel) {
        int end;
        Status status;
        int header;

        end = SafeParcelReader.validateObjectHeader(parcel);
        status = null;
        while (parcel.dataPosition() < end) {
            header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch ((char) header) {
            case 1: {
                status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                break;
            }
            default: {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            }
        }
        // Throws if reading did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LocationStatusResult(status);
    }
}
