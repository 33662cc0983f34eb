/* Stand-in for the minified measurement (analytics) service of Play services; see README "Stand-ins". */
package d5;

import android.os.Bundle;

/** Takes an analytics event for an app id. */
public interface EventLogger {
    void logEvent(String appId, Bundle params);
}
