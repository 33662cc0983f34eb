package a5;

/**
 * Stand-in for the minified list of location-service features.
 */
public final class o_2 {
    private o_2() {
    }

    /** Mock mode and mock locations answer through a status callback. */
    public static final com.google.android.gms.common.Feature c = new com.google.android.gms.common.Feature("location_callback", 1);
}
