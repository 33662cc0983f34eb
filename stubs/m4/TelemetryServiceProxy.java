/* Stand-in for Play services' minified client-telemetry service; see README "Stand-ins". */
package m4;

import android.os.IBinder;

/** The remote telemetry service: its binder ({@code remote}) and interface descriptor ({@code descriptor}). */
public final class TelemetryServiceProxy {
    public final IBinder remote;
    public final String descriptor;

    public TelemetryServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }
}
