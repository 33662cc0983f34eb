package a5;

import android.os.Parcel;
import android.os.Parcelable;

import app.fusedlocation.CallerIdentity;

/**
 * Stand-in for the minified last-location request: the oldest fix accepted, its granularity,
 * whether settings are bypassed, a module id and the caller acted for.
 */
public final class e_2 implements Parcelable {
    public static final Parcelable.Creator<e_2> CREATOR = new Parcelable.Creator<e_2>() {
        @Override
        public e_2 createFromParcel(Parcel in) {
            return new e_2(in.readLong(), in.readInt(), in.readInt() != 0, in.readString(),
                    in.readInt() == 0 ? null : CallerIdentity.CREATOR.createFromParcel(in));
        }

        @Override
        public e_2[] newArray(int size) {
            return new e_2[size];
        }
    };

    public final long maxUpdateAgeMillis;
    public final int granularity;
    public final boolean bypass;
    public final String moduleId;
    public final CallerIdentity impersonation;

    public e_2(long maxUpdateAgeMillis, int granularity, boolean bypass, String moduleId,
            CallerIdentity impersonation) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.bypass = bypass;
        this.moduleId = moduleId;
        this.impersonation = impersonation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(maxUpdateAgeMillis);
        out.writeInt(granularity);
        out.writeInt(bypass ? 1 : 0);
        out.writeString(moduleId);
        out.writeInt(impersonation == null ? 0 : 1);
        if (impersonation != null) {
            impersonation.writeToParcel(out, flags);
        }
    }
}
