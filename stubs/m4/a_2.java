/* Stand-in for Play services' minified client-telemetry service; see README "Stand-ins". */
package m4;

import android.os.IBinder;

/** The remote telemetry service: its binder ({@code b}) and interface descriptor ({@code c}). */
public final class a_2 {
    public final IBinder b;
    public final String c;

    public a_2(IBinder b, String c) {
        this.b = b;
        this.c = c;
    }
}
