/*
 * Arms the session's buffering timer. If the timer runs the full bufferingTimeoutMs without being
 * cancelled, the session reports BUFFERING_TIMEOUT and is released.
 */
package video.measurement;

import android.os.CountDownTimer;

/** Starts the buffering timer: buffering longer than bufferingTimeoutMs is reported as an error. */
public final class BufferingTask implements Runnable {
    private final MeasurementSession session;

    public BufferingTask(MeasurementSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // Cancels any earlier timer, so a new buffering spell restarts the count instead of
        // leaving two timers running.
        if (session.bufferingTimer != null) session.bufferingTimer.cancel();
        session.bufferingTimer = new CountDownTimer(session.bufferingTimeoutMs, session.bufferingTimeoutMs) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                session.reportError("BUFFERING_TIMEOUT");
                session.release();
            }
        }.start();
    }
}
