/*
 * Checks MapStatsFragment inside MainActivity against three results stored before each test: the
 * stats header, the markers for each filter, the location button, and the cards shown without
 * permission or with GPS off. open() sets the permissions and the GPS provider state before the
 * activity is built, so the fragment sees them from its creation. The main looper is then idled so
 * that posted work has run before any assertion.
 */
package ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import meteor.test.and.grade.internet.connection.speed.MainActivity;
import meteor.test.and.grade.internet.connection.speed.R;
import model.Bucket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import results.ResultStore;
import results.TestResult;

@RunWith(RobolectricTestRunner.class)
public class MapStatsFragmentTest {
  private static final String[] LOCATION = {
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
  private final Application app = RuntimeEnvironment.getApplication();
  private MainActivity activity;

  /**
   * Results are stored through a ResultStore on the application context before the activity
   * starts.
   */
  @Before
  public void storeResults() {
    ResultStore store = new ResultStore(app);
    store.add(new TestResult(0, 1000, 52.0, 4.0, true, 10.0));
    store.add(new TestResult(0, 2000, 52.0001, 4.0001, false, 30.0));
    // The first two points lie 0.0001 degrees apart and count as one place, while the third is far
    // off, giving 2 places from 3 tests. The third has the largest second argument, 3000, and is
    // the result the GPS-off test centres on.
    store.add(new TestResult(0, 3000, 48.0, 2.0, false, 20.0));
  }

  private MapStatsFragment open(boolean permitted, boolean gps) {
    if (permitted) {
      shadowOf(app).grantPermissions(LOCATION);
    }
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // Only the GPS provider is set; passing false brings up the GPS card.
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs what the activity start posted to the main looper before the fragment is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    return (MapStatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Clicks a filter, then collects the bucket speeds from the model's marker map in that map's
   * iteration order.
   */
  private List<Double> shownSpeeds(MapStatsFragment fragment, int filterId) {
    activity.findViewById(filterId).performClick();
    List<Double> speeds = new ArrayList<>();
    for (Bucket bucket : fragment.getMapModel().getMarkers().keySet()) {
      speeds.add(bucket.getSpeed());
    }
    // Checks that the map shows exactly as many markers as the model holds.
    assertEquals(speeds.size(), fragment.getMapModel().getGoogleMap().getMarkers().size());
    return speeds;
  }

  @Test
  public void showsStatsMarkersPerFilterAndGoesToTheDevice() {
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(51.5);
    here.setLongitude(-0.1);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    MapStatsFragment fragment = open(true, true);
    // Identity comparison: the screen must be this very fragment instance.
    assertTrue(activity.getScreen() == fragment);

    assertEquals("3", text(R.id.tvTopStatsTestsValue));
    assertEquals("2", text(R.id.tvTopStatsPlacesValue));
    // 1 of 3 shows as 33% and 2 of 3 as 67%, so percentages are rounded to whole numbers.
    assertEquals("33%", text(R.id.tvTopStatsPercentCellValue));
    assertEquals("67%", text(R.id.tvTopStatsPercentWifiValue));
    assertEquals(View.GONE, activity.findViewById(R.id.layoutNoPermission).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layoutGpsSwitchedOn).getVisibility());

    // Best keeps the higher speed in the shared place, 30 over 10, and worst keeps the lower. Each
    // filter therefore shows two markers, while all shows every result.
    assertEquals(Arrays.asList(20.0, 30.0), shownSpeeds(fragment, R.id.tvBestResult));
    assertEquals(Arrays.asList(20.0, 10.0), shownSpeeds(fragment, R.id.tvWorstResult));
    assertEquals(Arrays.asList(20.0, 30.0, 10.0), shownSpeeds(fragment, R.id.tvAllResults));

    // With permission and GPS on, the button centres the map on the last known GPS fix at zoom 12.
    activity.findViewById(R.id.fabLocation).performClick();
    GoogleMap map = fragment.getMapModel().getGoogleMap();
    assertEquals(new LatLng(51.5, -0.1), map.getCameraPosition().target);
    assertEquals(12F, map.getCameraPosition().zoom, 0F);

    // a new view of the fragment loads its own map
    activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
    // Detaching and reattaching recreates the fragment's view, and the new view must load a new,
    // non-null map.
    activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotSame(map, fragment.getMapModel().getGoogleMap());
    assertNotNull(fragment.getMapModel().getGoogleMap());
  }

  @Test
  public void withoutPermissionShowsTheCardAndAsks() {
    MapStatsFragment fragment = open(false, true);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoPermission).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layoutGpsSwitchedOn).getVisibility());

    activity.findViewById(R.id.button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The card's button must request both location permissions, in the array's order.
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertEquals(Arrays.asList(LOCATION), Arrays.asList(asked));

    // a denial leaves the card; a grant hides it
    int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    // The result goes straight to the fragment, with the same request code in both calls.
    fragment.onRequestPermissionsResult(2402, LOCATION, denied);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoPermission).getVisibility());
    // Permissions are granted on the shadow before the granted result arrives, so the app's state
    // matches what is reported.
    shadowOf(app).grantPermissions(LOCATION);
    int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    fragment.onRequestPermissionsResult(2402, LOCATION, granted);
    assertEquals(View.GONE, activity.findViewById(R.id.layoutNoPermission).getVisibility());
  }

  @Test
  public void withGpsOffShowsTheGpsCardAndCentresOnTheNewestResult() {
    MapStatsFragment fragment = open(true, false);
    View gpsCard = activity.findViewById(R.id.layoutGpsSwitchedOn);
    assertEquals(View.VISIBLE, gpsCard.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layoutNoPermission).getVisibility());
    activity.findViewById(R.id.fabLocation).performClick();
    // With GPS off, pressing the location button starts an animation on the GPS card.
    assertNotNull(gpsCard.getAnimation());

    // After 300 ms the camera target is the third result's coordinates, 48.0 and 2.0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(new LatLng(48.0, 2.0), fragment.getMapModel().getGoogleMap().getCameraPosition().target);
  }
}
