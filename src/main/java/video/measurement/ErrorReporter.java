package video.measurement;

import android.util.Log;

/** Reports an error that broke a measurement, with what the session knew then. */
public final class ErrorReporter {
    public void report(Throwable error, String context) {
        Log.w("VideoMeasurement", context, error);
    }
}
