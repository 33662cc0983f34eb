/* Stand-in for Play services' minified telemetry data; see README "Stand-ins". */
package k4;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/** Telemetry data: an API version and the calls made, written to a parcel for the service. */
public final class q_2 implements Parcelable {
    public final int a;
    public final List<String> b;

    public q_2(int a, List<String> b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeStringList(b);
    }
}
