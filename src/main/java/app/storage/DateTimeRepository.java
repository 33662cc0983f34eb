/*
 * Returns the current wall-clock time as milliseconds since the Unix epoch, read from
 * System.currentTimeMillis on each call.
 */
package app.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateTimeRepository {
    public DateTimeRepository() {
        new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US);
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
