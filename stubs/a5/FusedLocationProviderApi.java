package a5;

import android.location.Location;

/**
 * Stand-in for the minified fused-location API that the app implements.
 */
public interface FusedLocationProviderApi {
    Location fetchLastLocation(i4.GoogleApiClient client);
}
