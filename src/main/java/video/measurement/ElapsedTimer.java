package video.measurement;

import android.os.SystemClock;

/**
 * Auxiliary classes for storing time of events.
 */
public final class ElapsedTimer {
    /**
     * The time value in milliseconds.
     */
    public long elapsedMillis;

    /**
     * Time offset.
     */
    public long startOffset;

    /**
     * @param startOffset time offset
     * @param startTime start time in uptime milliseconds
     */
    public ElapsedTimer(final long startOffset, final long startTime) {
        this.startOffset = startOffset;
        // startTime must be an uptimeMillis() value; for example, 5000 then now 7500 gives 2500.
        this.elapsedMillis = SystemClock.uptimeMillis() - startTime;
    }
}
