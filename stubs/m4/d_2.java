/* Stand-in for Play services' minified client-telemetry service; see README "Stand-ins". */
package m4;

import android.os.IBinder;

/** The telemetry API's client: {@code B()} gives the service behind its binder. */
public final class d_2 implements i4.Api.Client {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";
    private final IBinder binder;

    public d_2(IBinder binder) {
        this.binder = binder;
    }

    public Object B() {
        return new a_2(binder, DESCRIPTOR);
    }
}
