/*
 * Exercises the location client against Robolectric's shadow LocationManager: the last known
 * location, requested updates and their removal, and mock mode. The fields build one client for
 * the location API and a callback that collects every location it hears. The simulate helper feeds
 * a GPS fix and drains the main looper, so listeners have run before the asserts. Each test
 * enables the provider it relies on first.
 */
package app.fusedlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    private final i4.GoogleApiClient client = new i4.GoogleApiClient(context, LocationApis.api);
    private final List<Location> heard = new ArrayList<>();
    /**
     * Appends every location of each result in order, so tests count deliveries through heard.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            heard.addAll(result.getLocations());
        }
    };

    /**
     * Idling the main looper runs the listener work queued by the simulated fix before the caller
     * asserts.
     */
    private void simulate(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to five seconds for the call and reads its result as a Status.
     */
    private static Status await(com.google.android.gms.common.api.internal.PendingApiCall call) throws Exception {
        return (Status) call.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void lastLocationComesFromLocationManager() {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8);
        // The fix carries the current elapsed-realtime clock, like a fresh fix.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // LastLocationFetcher answers from the network provider's last known fix, and latitude
        // 48.8 comes back unchanged.
        assertEquals(48.8, new LastLocationFetcher().fetchLastLocation(client).getLatitude(), 0);
    }

    @Test
    public void requestedUpdatesArriveAndStopAfterRemoval() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // High accuracy with a 1000 ms interval.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build();
        j4.ListenerHolder holder = new j4.ListenerHolder(callback, LocationCallback.class.getSimpleName());
        // The registration must report success before any fix is simulated.
        assertTrue(await(client.execute(new RequestLocationUpdatesOp(client, holder, request))).isSuccess());

        simulate(51.5);
        // One simulated fix gives exactly one delivered location with its latitude.
        assertEquals(1, heard.size());
        assertEquals(51.5, heard.get(0).getLatitude(), 0);

        // After removal, a further fix adds nothing and the client's registrations are empty, so
        // removal drops the registration itself.
        assertTrue(await(client.execute(new RemoveLocationUpdatesOp(client, callback))).isSuccess());
        simulate(52.5);
        assertEquals(1, heard.size());
        assertTrue(((LocationClient) client.getClient(LocationApis.clientKey)).registrations.isEmpty());
    }

    @Test
    public void mockModeReportsOnlyPushedLocations() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This test works on the connection directly. It calls each operation's accept with a
        // TaskCompletionSource whose task shows the outcome at once.
        LocationClient connection = (LocationClient) client.getClient(LocationApis.clientKey);
        List<Location> fixes = new ArrayList<>();
        LocationListener listener = fixes::add;
        TaskCompletionSource<Object> registered = new TaskCompletionSource<>();
        // Registers a LocationListener that appends to fixes; the task is already complete when
        // accept returns.
        new LocationRequestRegistrar(new m3.ListenerTransport(new j4.ListenerHolder(listener, LocationListener.class.getSimpleName())),
                new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build()).accept(connection, registered);
        assertTrue(registered.getTask().isSuccessful());

        TaskCompletionSource<Object> mockMode = new TaskCompletionSource<>();
        // With mock mode on, provider fixes are withheld: the simulated latitude 10 never reaches
        // the listener.
        new MockModeCall(true).accept(connection, mockMode);
        assertTrue(mockMode.getTask().isSuccessful());
        simulate(10);
        assertTrue(fixes.isEmpty());

        Location pushed = new Location("mock");
        pushed.setLatitude(20);
        TaskCompletionSource<Object> pushedTask = new TaskCompletionSource<>();
        // While mock mode is on, JobSpecCodec delivers its location to the listener, and latitude
        // 20 arrives as the first fix.
        new JobSpecCodec(pushed).accept(connection, pushedTask);
        assertTrue(pushedTask.getTask().isSuccessful());
        assertEquals(20, fixes.get(0).getLatitude(), 0);

        TaskCompletionSource<Object> off = new TaskCompletionSource<>();
        // With mock mode off, pushing fails the task with an ApiException and fixes stays at one.
        new MockModeCall(false).accept(connection, off);
        TaskCompletionSource<Object> refused = new TaskCompletionSource<>();
        new JobSpecCodec(pushed).accept(connection, refused);
        assertTrue(refused.getTask().getException() instanceof ApiException);
        assertEquals(1, fixes.size());
    }
}
