/* Stand-in for the minified measurement (analytics) service of Play services; see README "Stand-ins". */
package d5;

import android.os.Bundle;
import android.util.Log;

/** Logs one analytics event for an app id, run on the service's worker. */
public final class LogEventTask implements Runnable {
    private final String appId;
    private final Bundle params;

    public LogEventTask(EventLogger source, String appId, Bundle params) {
        this.appId = appId;
        this.params = params;
    }

    @Override
    public void run() {
        Log.i("Measurement", "event for " + appId + ": " + params);
    }
}
