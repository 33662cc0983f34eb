package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResultCreator implements Parcelable.Creator {

    public @Override final Object[] newArray(int i) {
        return new LocationStatusResult[i];
    }

    public @Override final Object createFromParcel(Parcel parcel) {
        int end;
        Status status;
        int header;

        end = l4.b_2.p(parcel);
        status = null;
        // Fields are read until end. If field 1 is absent, status stays null and the result is
        // still built with it.
        while (parcel.dataPosition() < end) {
            header = parcel.readInt();
            // The cast to char keeps the low 16 bits of the header, which hold the field id.
            switch ((char) header) {
            case 1: {
                status = l4.b_2.b(parcel, header, Status.CREATOR);
                break;
            }
            default: {
                l4.b_2.o(header, parcel);
            }
            }
        }
        l4.b_2.f(end, parcel);
        return new LocationStatusResult(status);
    }
}
