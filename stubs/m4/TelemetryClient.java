/* Stand-in for Play services' minified client-telemetry service; see README "Stand-ins". */
package m4;

import android.os.IBinder;

/** The telemetry API's client: {@code getService()} gives the service behind its binder. */
public final class TelemetryClient implements i4.Api.Client {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";
    private final IBinder binder;

    public TelemetryClient(IBinder binder) {
        this.binder = binder;
    }

    public Object getService() {
        return new TelemetryServiceProxy(binder, DESCRIPTOR);
    }
}
