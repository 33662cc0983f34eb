package a5;

import android.location.Location;

/**
 * Stand-in for the minified LocationListener: hears each location.
 */
public interface g_2 {
    void a(Location location);
}
