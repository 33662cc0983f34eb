package h4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the minified Feature type: a named, versioned capability of a service.
 */
public final class d_2 implements Parcelable {
    public static final Parcelable.Creator<d_2> CREATOR = new Parcelable.Creator<d_2>() {
        @Override
        public d_2 createFromParcel(Parcel parcel) {
            return new d_2(parcel.readString(), parcel.readLong());
        }

        @Override
        public d_2[] newArray(int size) {
            return new d_2[size];
        }
    };

    public final String name;
    public final long version;

    public d_2(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && ((d_2) other).name.equals(name) && ((d_2) other).version == version;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Long.hashCode(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeLong(version);
    }
}
