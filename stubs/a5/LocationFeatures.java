package a5;

/**
 * Stand-in for the minified list of location-service features.
 */
public final class LocationFeatures {
    private LocationFeatures() {
    }

    /** Mock mode and mock locations answer through a status callback. */
    public static final com.google.android.gms.common.Feature LOCATION_CALLBACK = new com.google.android.gms.common.Feature("location_callback", 1);
}
